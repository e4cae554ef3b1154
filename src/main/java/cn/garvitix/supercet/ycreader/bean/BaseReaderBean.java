/*
 * Empty common supertype for reader data beans, adding nothing to BaseBean.
 */
package cn.garvitix.supercet.ycreader.bean;

import cn.garvitix.supercet.bean.BaseBean;

public class BaseReaderBean extends BaseBean {

}
