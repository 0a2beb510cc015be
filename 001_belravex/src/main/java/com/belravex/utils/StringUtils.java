package com.belravex.utils;

/**
 * 字符串工具
 */
public final class StringUtils {
    private static final String CLASSPATH_STAR = "classpath*:";

    private StringUtils() {
    }

    /**
     * 填充字符串到指定长度
     *
     * @param value     字符串
     * @param leftAlign 左对齐时在右侧填充, 否则在左侧填充
     * @param pad       填充字符
     * @param length    长度, 字符串已达到该长度时原样返回
     * @return 填充后的字符串
     */
    public static String fill(String value, boolean leftAlign, char pad, int length) {
        if (value.length() >= length) {
            return value;
        }
        String padding = String.valueOf(pad).repeat(length - value.length());
        return leftAlign ? value + padding : padding + value;
    }

    /**
     * 删除开头的classpath*:
     *
     * @param src 资源定位
     * @return 资源路径
     */
    public static String deleteClassPathStar(String src) {
        return src.startsWith(CLASSPATH_STAR) ? src.substring(CLASSPATH_STAR.length()) : src;
    }

    /**
     * 将包名形式的目录转为路径, 文件名保留其中的点, 如 com.belravex.tpl/mail.txt 转为 com/belravex/tpl/mail.txt
     *
     * @param path 资源路径
     * @return 类加载器可用的路径
     */
    public static String convertPackageToPath(String path) {
        int fileIndex = path.lastIndexOf('/') + 1;
        return path.substring(0, fileIndex).replace('.', '/') + path.substring(fileIndex);
    }
}
