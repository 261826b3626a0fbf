/*
 * Integer codes for packet types and string names for three operations, kept as shared constants
 * so callers compare against one set of values.
 */
package com.evrovan.udp.push.packet;

public class PacketType {
    // tag PI = 1, PO = 2
    public final static int TYPE_PI = 1;

    public final static int TYPE_PO = 2;

    /**
     * Codes 11 to 22 run consecutively with no gaps, and no constant here uses 3 to 10.
     */
    public final static int TYPE_LOGIN = 11;

    public final static int TYPE_BIND = 12;

    public final static int TYPE_ACTIVE = 13;

    public final static int TYPE_MESSAGE = 14;

    public final static int TYPE_ACK = 15;

    public final static int TYPE_CLICK = 16;

    public final static int TYPE_INACTIVE = 17;

    public final static int TYPE_UNBIND = 18;

    public final static int TYPE_LOGOUT = 19;

    public final static int TYPE_RESULT = 20;

    public final static int TYPE_MSG_TO_SERVER = 21;

    public final static int TYPE_COMMAND = 22;

    /**
     * These operation names are strings; login, bind and unbind also have the integer codes 11, 12
     * and 18 above.
     */
    public final static String TYPE_OP_LOGIN = "login";

    public final static String TYPE_OP_BIND = "bind";

    public final static String TYPE_OP_UNBIND = "unbind";
}
