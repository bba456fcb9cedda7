/*
 * Turns a JSON order from the script into a launch of the billing helper's purchase flow and, when
 * the helper reports the result, sends that same order back through MainActivity.sendFinishPay.
 */
package org.cocos2d.utils;

import org.cocos2d.trunk.MainActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the script's orders to the billing helper and tells the script how each one ended.
 */
public class IabTools {

    public static final int RC_REQUEST = 10001;

    private final MainActivity activity;
    public IabHelper mHelper;

    public IabTools(MainActivity activity) {
        this.activity = activity;
        mHelper = new IabHelper(activity);
    }

    /**
     * The order names its product under "productId"; when the flow ends the script receives the
     * order with "paid" put in.
     */
    public void pay(String json) throws JSONException {
        JSONObject order = new JSONObject(json);
        // A missing productId or unreadable JSON throws JSONException here, before any flow
        // starts, so the script gets no answer for that order.
        mHelper.launchPurchaseFlow(activity, order.getString("productId"), RC_REQUEST, paid -> {
            try {
                // put changes the order itself and returns it, so {"productId":"coins_100"} goes
                // back as {"productId":"coins_100","paid":false}.
                activity.sendFinishPay(order.put("paid", paid).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
