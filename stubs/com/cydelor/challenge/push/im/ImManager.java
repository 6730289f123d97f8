/*
 * Stand-in for the IM push service (no IM server here). Message ids are "<prefix>-<sequence>";
 * parseMsgId reads the sequence.
 */
package com.cydelor.challenge.push.im;

public class ImManager {

    /**
     * The number that ends a message id ("m-42" gives 42, "17" gives 17); 0 when it ends in no digit.
     */
    public static int parseMsgId(String msgId) {
        if (msgId == null) {
            return 0;
        }
        int start = msgId.length();
        while (start > 0 && Character.isDigit(msgId.charAt(start - 1)) && msgId.length() - start < 9) {
            start--;
        }
        return start == msgId.length() ? 0 : Integer.parseInt(msgId.substring(start));
    }
}
