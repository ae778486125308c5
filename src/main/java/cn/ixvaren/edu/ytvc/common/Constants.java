/*
 * Holds string keys for Intent extras passed between screens, grouped in IntentExtraKey so that
 * the sending and receiving code use the same constant instead of repeating the literal.
 */
package cn.ixvaren.edu.ytvc.common;

/**
 * 用于存放静态常量等

 * @Title: Constants.java
 * @Package cn.ixvaren.edu.ytvc.common
 */
public class Constants {

    public static class IntentExtraKey {

        public static final String URL = "url";

        public static final String VERSION_DESCRIPTION = "versition_description";
        public static final String ELECTIVE_ONE_LINE = "eletive_one_line";

        public static final String CHOOSE_COURSE_NOTICE_ID = "choose_course_notice_id";
        //传递的图片集合
        public static final String BROWSING_PIC_LIST = "browsing_pic_list";
        //传递的gridview中图片的位置
        public static final String BROWSING_PIC_INDEX = "browsing_pic_index";
        //单张的图片
        public static final String BROWSING_PIC = "browsing_pic";
    }

}
