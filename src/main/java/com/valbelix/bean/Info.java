package com.valbelix.bean;

import java.io.Serializable;

/**
 * Base of the device and app records (AppLite, AppStatus, SystemInfo, UserAppsTemp); each writes
 * itself out through toString.
 */
public abstract class Info implements Serializable {
}
