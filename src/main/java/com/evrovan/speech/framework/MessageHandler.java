/*
 * Forwards each message on the given looper's thread to the owning SpeechWorker, printing and
 * swallowing any thrown Exception.
 */
package com.evrovan.speech.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {
  final SpeechWorker owner;

  MessageHandler(SpeechWorker owner, Looper looper) {
    // processMessage runs on this looper's thread, whichever thread posts the message.
    super(looper);
    this.owner = owner;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    try {
      this.owner.processMessage(msg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
