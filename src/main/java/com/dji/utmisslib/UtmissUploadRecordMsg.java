/*
 * Holds one upload record (serial number, upload status, motor-on flag and timestamp) and converts
 * it to and from a JSON object keyed serialNumber, status, isMotorOn and timeStamp. The status is
 * written as the int from UploadStatus.value() and read back through UploadStatus.find, so the two
 * JSON methods mirror each other through that pair.
 */
package com.dji.utmisslib;

import com.dji.utmisslib.jni.JNIProguardKeepTag;

import org.json.JSONException;
import org.json.JSONObject;

public class UtmissUploadRecordMsg implements JNIProguardKeepTag {

    /**
     * Defaults for the no-argument constructor, which fromJson uses before filling every field.
     */
    UploadStatus status = UploadStatus.UNKNOWN;
    String serialNumber = "";
    Boolean isMotorOn = false;
    String timeStamp = "";

    public UtmissUploadRecordMsg() {
    }

    public UtmissUploadRecordMsg(String serialNumber, UploadStatus status, Boolean isMotorOn, String timeStamp) {
        this.status = UploadStatus.IDLE;
        this.serialNumber = serialNumber;
        this.status = status;
        this.isMotorOn = isMotorOn;
        this.timeStamp = timeStamp;
    }


    /**
     * All four keys are required. Unparseable text, a missing key or a wrong type makes this
     * return null rather than a partly filled message.
     */
    public static UtmissUploadRecordMsg fromJson(String uploadRecordMsgStr) {
        UtmissUploadRecordMsg msg = new UtmissUploadRecordMsg();
        try {
            JSONObject jSONObject = new JSONObject(uploadRecordMsgStr);
            msg.serialNumber = jSONObject.getString("serialNumber");
            msg.status = UploadStatus.find(jSONObject.getInt("status"));
            msg.isMotorOn = jSONObject.getBoolean("isMotorOn");
            msg.timeStamp = jSONObject.getString("timeStamp");
            return msg;
        } catch (Exception e) {
            return null;
        }
    }


    public Boolean getIsMotorOn() {
        return this.isMotorOn;
    }


    public String getSerialNumber() {
        return this.serialNumber;
    }

    public UploadStatus getStatus() {
        return this.status;
    }

    public String getTimeStamp() {
        return this.timeStamp;
    }

    public void setIsMotorOn(Boolean isMotorOn) {
        this.isMotorOn = isMotorOn;
    }


    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setStatus(UploadStatus status) {
        this.status = status;
    }


    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Null fields are left out of the object. A JSONException is printed and the object built so
     * far is returned; toString returns this object's text.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (this.serialNumber != null) {
                jsonObject.put("serialNumber", this.serialNumber);
            }

            if (this.status != null) {
                jsonObject.put("status", this.status.value());
            }

            if (this.isMotorOn != null) {
                jsonObject.put("isMotorOn", this.isMotorOn);
            }

            if (this.timeStamp != null) {
                jsonObject.put("timeStamp", this.timeStamp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
