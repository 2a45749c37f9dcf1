package com.syvatia.xueliang.model.vo;

import java.io.Serializable;

/**
 * The logged-in user as the back end returns it; personal fields stay in CryptoUtils' encoding. It is Serializable, so it can be kept in preferences;
 * the password is transient: neither read from the reply nor kept on the device.
 */
public class LoginVO implements Serializable {
    private String userid;
    private int usergroupid;
    private String username;
    private String realname;
    private String identity;
    private String usertel;
    private transient String password;
    private String remark;
    private String purview;
    private String husername2;
    private String hpwd2;
    private Area areas;

    public String getUserid() {
        return userid;
    }

    public int getUsergroupid() {
        return usergroupid;
    }

    public String getUsername() {
        return username;
    }

    public String getRealname() {
        return realname;
    }

    public String getIdentity() {
        return identity;
    }

    public String getUsertel() {
        return usertel;
    }

    public String getPassword() {
        return password;
    }

    public String getRemark() {
        return remark;
    }

    public String getPurview() {
        return purview;
    }

    public String getHusername2() {
        return husername2;
    }

    public String getHpwd2() {
        return hpwd2;
    }

    public Area getAreas() {
        return areas;
    }
}
