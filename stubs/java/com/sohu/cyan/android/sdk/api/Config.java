// Stand-in for the Sohu Changyan comment SDK's configuration (CyanSdk.config): page size and list style.
package com.sohu.cyan.android.sdk.api;

public class Config {
    public Comment comment = new Comment();
    public Ui ui = new Ui();

    public static class Comment {
        public int pagesize = 30;
    }

    public static class Ui {
        public String style = "indent";
        public String order = "time_desc";
        public int depth = 2;
        public int sub_size = 5;
    }
}
