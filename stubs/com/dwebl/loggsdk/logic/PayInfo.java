/** Stand-in for the DlogSdk SDK, which no registry serves: the order handed to DlogSdk.pay. */
package com.dwebl.loggsdk.logic;

public class PayInfo {
    public String orderId;
    public String product_id;
    public String product_name;
    public int total_charge;
    public String role_id;
    public String role_name;
    public String server_id;
    public String server_name;
    public String pay_callback_url;
    public String product_dec;
}
