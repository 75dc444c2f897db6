/*
 * Defines a serializable message carrying an Action, a byte payload and a size, where Action gives
 * each kind a fixed int code from 0 to 11. A new message starts as DISCONNECTED, with null data
 * and size 0.
 */
package com.mibelio.lml.protocol;

import java.io.Serializable;
import java.util.ArrayList;

public class NetworkMessage implements Serializable {
    /**
     * Fixed so that serialized messages stay readable across builds whose fields remain
     * compatible.
     */
    public static final long serialVersionUID = -1284452411880605377L;
    private byte[] data;
    private long long5;
    private double double1;
    private double double2;
    private double double3;
    private double double4;
    private double double6;
    private ArrayList<Double> moreInfo = null;
    public int size;
    private Action action = Action.DISCONNECTED;


    public enum Action {
        DISCONNECTED(0),
        WELCOME(1),
        INIT(2),
        INIT_RESPONSE(3),
        GPS(4),
        GPS_PASSTHROUGH(5),
        PING(6),
        PIN(7),
        AUTH_REQUEST(8),
        AUTH_RESPONSE(9),
        PAIRED(10),
        STOP(11);

        private final int value;

        Action(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public Action getAction() {
        return action;
    }

    public int getSize() {
        return size;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show through getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

}
