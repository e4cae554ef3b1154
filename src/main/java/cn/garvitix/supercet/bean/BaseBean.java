package cn.garvitix.supercet.bean;

import java.io.Serializable;

/**
 * Common Serializable base of the app's beans.
 */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

}
