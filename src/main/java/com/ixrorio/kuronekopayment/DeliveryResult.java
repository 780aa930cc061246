/*
 * A mutable reply holder that ServerClient fills in. requestTransactionId sets success and trxSeq;
 * the delivery calls set success and both item lists, which start empty.
 */
package com.ixrorio.kuronekopayment;

import java.util.ArrayList;
import java.util.List;

/**
 * A game server reply: a transaction id, or the delivered and failed orders.
 */
final class DeliveryResult {
    boolean success;
    String trxSeq;
    List<DeliveredItem> successItems = new ArrayList<DeliveredItem>();
    List<DeliveredItem> failureItems = new ArrayList<DeliveredItem>();
}
