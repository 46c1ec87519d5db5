/*
 * Gson target for a message response. On top of what ReferenceJson holds, it takes "boundingBox"
 * by field name and the message list from the "nts" key.
 */
package com.talvolin.connekt.binnenvaart.bo;

import com.talvolin.connekt.binnenvaart.bo.ris.ReferenceJson;
import com.talvolin.connekt.binnenvaart.map.BoundingBox;
import com.google.gson.annotations.SerializedName;

public class MessageJson extends ReferenceJson {

    private BoundingBox boundingBox;

    /**
     * Has no setter, so deserialization fills it.
     */
    @SerializedName("nts")
    private Message.List messages;

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Message.List getMessages() {
        return messages;
    }
}
