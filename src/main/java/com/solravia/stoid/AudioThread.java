package com.solravia.stoid;

/**
 * Created once by SToid's first onCreate pass; it keeps the activity it is given.
 */
public class AudioThread {

    private final SToid activity;

    public AudioThread(SToid activity) {
        this.activity = activity;
    }
}
