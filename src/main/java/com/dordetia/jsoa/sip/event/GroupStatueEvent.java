/*
 * Carries a statue string and a number string, both final, set at construction and returned
 * unchanged by their getters.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 获取组播开始/结束状态事件
 *
 */
public class GroupStatueEvent {
    private final String statue;
    private final String num;

    public GroupStatueEvent(String statue, String num) {
        super();
        this.statue = statue;
        this.num = num;
    }

    public String getStatue() {
        return statue;
    }

    public String getNum() {
        return num;
    }
}
