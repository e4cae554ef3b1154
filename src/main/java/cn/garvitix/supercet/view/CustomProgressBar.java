package cn.garvitix.supercet.view;

// 自定义 bar
public class CustomProgressBar {

}
