// Stand-in for the Nemo video SDK (device and cloud can't be had): what a new conference is created with.
package com.ainemo.sdk.model;

public class CreateMeetingParam {
    public final long startTime;
    public final long duration;
    public final String name;
    public final int maxParticipantCount;
    public final boolean requirePassword;

    public CreateMeetingParam(long startTime, long duration, String name, int maxParticipantCount, boolean requirePassword) {
        this.startTime = startTime;
        this.duration = duration;
        this.name = name;
        this.maxParticipantCount = maxParticipantCount;
        this.requirePassword = requirePassword;
    }
}
