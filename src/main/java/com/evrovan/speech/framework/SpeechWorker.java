package com.evrovan.speech.framework;

import android.os.Message;

/**
 * Owner of a MessageHandler: each message its looper delivers is handed to processMessage.
 */
abstract class SpeechWorker {

  abstract void processMessage(Message msg);
}
