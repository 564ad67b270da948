/*
 * One shared ItemInfo collects coin and item values through setters. Every caller of getInstance
 * reads and overwrites the same fields, and values persist until they are set again.
 */
package com.evdelix.union.dl_base.channelapi.bean;

/**
 * 道具与货币信息 (uploadUserData action 4)
 */
public class ItemInfo {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
     * The int fields start at 0 and the strings start at null.
     */
    private static final ItemInfo sInstance = new ItemInfo();

    /**
     * Consumed and remaining amounts are kept separately for bound and unbound coin.
     */
    private int consumeBindCoin;
    private int consumeCoin;
    private int remainBindCoin;
    private int remainCoin;
    private int itemCount;
    private String itemDesc;
    private String itemName;

    public static ItemInfo getInstance() {
        return sInstance;
    }

    public void setConsumeBindCoin(int consumeBindCoin) {
        this.consumeBindCoin = consumeBindCoin;
    }

    public void setConsumeCoin(int consumeCoin) {
        this.consumeCoin = consumeCoin;
    }

    public void setRemainBindCoin(int remainBindCoin) {
        this.remainBindCoin = remainBindCoin;
    }

    public void setRemainCoin(int remainCoin) {
        this.remainCoin = remainCoin;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    @Override
    public String toString() {
        return "ItemInfo{consumeBindCoin=" + consumeBindCoin + ", consumeCoin=" + consumeCoin
                + ", remainBindCoin=" + remainBindCoin + ", remainCoin=" + remainCoin
                + ", itemCount=" + itemCount + ", itemDesc='" + itemDesc + "', itemName='" + itemName + "'}";
    }
}
