/*
 * Holds one picked person's profile as plain fields with getters and setters. Equality and
 * hashCode rest on followUid alone, so list contains, remove and sets match entries by that field.
 * clone gives a separate copy whose flag can be set without touching the original.
 */
package com.callavex.video.vo;

import java.io.Serializable;

/**
 * 好友: one person from the friend, follow or fan lists of the actor picker. Two entries are the
 * same person when their followUid matches, whichever list they came from.
 */
public class Friend implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String icon;
    private String followUid;
    private String nick;
    private String sign;
    private int isFans;
    private int isFollow;
    /** The list the person was picked from: 0 friends, 1 follows, 2 fans. */
    private int flag;

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFollowUid() {
        return followUid;
    }

    public void setFollowUid(String followUid) {
        this.followUid = followUid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setIsFans(int isFans) {
        this.isFans = isFans;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public Friend clone() {
        // super.clone copies every field, and all of them are Strings or ints, so the copy shares
        // nothing that can be changed.
        try {
            return (Friend) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; wrapping the exception
            // keeps clone free of a checked exception.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is also false for null, so equals(null) returns false without any null check.
        if (!(o instanceof Friend)) {
            return false;
        }
        Friend other = (Friend) o;
        // Two entries that both have a null followUid count as equal. id, nick and flag play no
        // part, so one person picked from friends (flag 0) and from fans (flag 2) compares equal.
        return followUid == null ? other.followUid == null : followUid.equals(other.followUid);
    }

    @Override
    public int hashCode() {
        // This must use the same field as equals: a null followUid hashes to 0, which matches the
        // null-equals-null case there.
        return followUid == null ? 0 : followUid.hashCode();
    }

    @Override
    public String toString() {
        return "Friend{" +
                "id='" + id + '\'' +
                ", followUid='" + followUid + '\'' +
                ", nick='" + nick + '\'' +
                ", flag=" + flag +
                '}';
    }
}
