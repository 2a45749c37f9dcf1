package com.syvatia.xueliang.model.vo;

import java.io.Serializable;

/**
 * A user entry of a user list reply (ListUserCallback's element type).
 */
public class User implements Serializable {
}
