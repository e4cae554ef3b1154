package cn.garvitix.supercet.ycreader.bean;

/**
 * One entry of BigCategory.info; the reader code reads no field of it.
 */
public class SimpleCategory extends BaseReaderBean {

}
