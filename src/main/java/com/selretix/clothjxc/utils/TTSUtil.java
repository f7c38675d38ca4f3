/*
 * Wraps one TextToSpeech engine per instance. The constructor starts the engine asynchronously and
 * forwards its init result and per-utterance progress to a single TTSListener. Callers wait for
 * onInitSuccess before calling speak, and call release when done, after which the engine is shut
 * down.
 */
package com.selretix.clothjxc.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Speaks short texts in Chinese with the system's text-to-speech engine and reports its progress.
 */
public class TTSUtil {

    public interface TTSListener {
        void onInitSuccess();

        void onInitFailure();

        void onSpeechStart();

        void onSpeechDone();

        void onSpeechError(String utteranceId);
    }

    private TextToSpeech textToSpeech;
    private int utteranceCount = 0;

    public TTSUtil(Context context, TTSListener listener) {
        this.textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Init succeeds only if the engine started and accepts Locale.CHINA. Missing voice
                // data or an unsupported language is also reported as a failure.
                if (status != TextToSpeech.SUCCESS) {
                    listener.onInitFailure();
                    return;
                }
                int language = textToSpeech.setLanguage(Locale.CHINA);
                if (language == TextToSpeech.LANG_MISSING_DATA || language == TextToSpeech.LANG_NOT_SUPPORTED) {
                    listener.onInitFailure();
                    return;
                }
                listener.onInitSuccess();
            }
        });
        this.textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                listener.onSpeechStart();
            }

            @Override
            public void onDone(String utteranceId) {
                listener.onSpeechDone();
            }

            @Override
            public void onError(String utteranceId) {
                listener.onSpeechError(utteranceId);
            }
        });
    }

    /**
     * Stops what is being said and says the text.
     */
    public void speak(String text) {
        // Each call gets a fresh id (tts0, tts1, …), so progress callbacks for separate calls can
        // be told apart. QUEUE_FLUSH drops anything still queued.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts" + (utteranceCount++));
    }

    public void release() {
        textToSpeech.stop();
        textToSpeech.shutdown();
    }
}
