/*
 * Carries a code plus three values that match CircleRedBean's is_get, red_ttl and delta_count in
 * name and type.
 */
package com.liquid.box.message;

public class PersonRefreshMessageEvent {
    public int code;
    public int isGet;
    public long redTtl;
    public int deltaCount;

    public PersonRefreshMessageEvent(int code, int isGet, long redTtl, int deltaCount) {
        this.code = code;
        this.isGet = isGet;
        this.redTtl = redTtl;
        this.deltaCount = deltaCount;
    }
}
