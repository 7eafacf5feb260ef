/*
 * Plain holder of four channel account strings, set and read through matching getters and setters.
 * Nothing here checks, copies or trims them, and a field left unset reads as null. The example
 * reads the user id and token from the login callback.
 */
package com.gartavia.utils;

/**
 * The channel account handed to the host after a channel login.
 */
public class JuHeChannelUserInfo {
    private String channel_userid;
    private String channel_username;
    private String channel_token;
    private String channel_deviceid;

    public String getChannel_userid() {
        return channel_userid;
    }

    public void setChannel_userid(String channel_userid) {
        this.channel_userid = channel_userid;
    }

    public String getChannel_username() {
        return channel_username;
    }

    public void setChannel_username(String channel_username) {
        this.channel_username = channel_username;
    }

    public String getChannel_token() {
        return channel_token;
    }

    public void setChannel_token(String channel_token) {
        this.channel_token = channel_token;
    }

    public String getChannel_deviceid() {
        return channel_deviceid;
    }

    public void setChannel_deviceid(String channel_deviceid) {
        this.channel_deviceid = channel_deviceid;
    }
}
