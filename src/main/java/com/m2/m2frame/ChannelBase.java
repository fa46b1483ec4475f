package com.m2.m2frame;

/**
 * Base of the channel; MainChannelBase holds the work.
 */
public class ChannelBase {

    public interface InitCallback {
        void onFinish();
    }

    public ChannelBase() {
    }
}
