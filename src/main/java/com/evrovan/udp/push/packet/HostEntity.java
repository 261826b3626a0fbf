package com.evrovan.udp.push.packet;

/** The push servers to connect to, and for how long (ms) the list holds. */
public class HostEntity {
    private ServerPush[] array;
    private String timeInterval;

    public ServerPush[] getArray() {
        return array;
    }

    public void setArray(ServerPush[] array) {
        this.array = array;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }
}
