// Plain stand-in of the platform's languages.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US
}
