package com.calnorel.openapi;

import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.sb.data.client.user.billing.PremiumRecord;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

import java.util.List;

/*******************************************************************************
 * Billing: purchase options, document purchases and billing history.
 ******************************************************************************/
public class Billing extends SbAbstractOpenApi {

    /***************************************************************************
     * GET billing/purchaseOptions.{format} 
     * Description: Get a list of product details for the signed in user.
     * Parameters: token
     *             
     ***************************************************************************/
    public static List<PremiumPurchaseDescription> getPurchaseOptions(
                                   String token) throws SbException {

        // Deserialized as a raw List. The element type in the return signature is not checked
        // here.
        final String path = "billing/purchaseOptions.{format}" +
                                             "?token={token}";

        return (new SbGetRequest()).execute(path,
                                            List.class,
                                            "json",
                                            token);
    }

    /***************************************************************************
     * GET /billing/purchaseOptions.{format}?isTeacher=true
     * Description: Get a list of product details for the signed in user,
     *  restricted to the options for teachers.
     * Parameters: token
     *             isTeacher
     *             
     ***************************************************************************/
    public static List<PremiumPurchaseDescription> getPurchaseOptionsForTeacher(
                                   String token) throws SbException {

        // The same endpoint as getPurchaseOptions, with isTeacher=true always appended.
        final String path = "billing/purchaseOptions.{format}" +
                                             "?token={token}" +
                                             "&isTeacher=true";

        return (new SbGetRequest()).execute(path,
                                            List.class,
                                            "json",
                                            token);
    }


    /***************************************************************************
     * POST /billing/purchaseDocument.{format}
     * Description: Register this in-app purchase and associate it with the
     * Description: purchased study guide.
     * Parameters: token
     *             documentId - SbDocument id user purchased.
     *             receiptData – Receipt data associated with purchase
     *             signature – Signature associated with the receipt
     *             receiptIndexNumber – Index number for this transaction
     ***************************************************************************/
    public static boolean registerStudyGuidePurchase(String token, int documentId, String receiptData, 
                                                  String signature, int receiptIndexNumber) throws SbException {

        // The query key is documentID while its placeholder is {docId}. Values are filled in
        // placeholder order: format, token, document id, receipt data, signature, index number.
        final String path = "billing/purchaseDocument.{format}" +
                                             "?token={token}" +
                                             "&documentID={docId}" +
                                             "&receiptData={receiptData}" +
                                             "&signature={signature}" +
                                             "&receiptIndexNumber={receiptIndexNumber}";

        return ok((new SbPostRequest()).execute(path, 
                                            String.class,
                                            "json",
                                            token,
                                            documentId,
                                            receiptData,
                                            signature,
                                            receiptIndexNumber));
    }

    /***************************************************************************
     * POST /billing/history.{format}
     * Description: Get the records describing order history for the signed in user.
     * Parameters: token
     *             event_types=DOCUMENT
     ***************************************************************************/
    public static List<PremiumRecord> getBillingHistory(
                                   String token) throws SbException {
        // Uses POST even though it only reads history, and requests DOCUMENT events only.
        final String path = "billing/history.{format}" + 
                                       "?token={token}" +
                                       "&event_types=DOCUMENT";

        return (new SbPostRequest()).execute(path,
                                            List.class,
                                            "json",
                                            token);
    }

    /***************************************************************************
     * Get a list of all of the new signup plans available.
     */
    public static List<PremiumPurchaseDescription> getSignupPurchaseOptions(
                                                                            final boolean isTeacher) throws SbException {
        // No token placeholder is sent. listSignupPrices is always set, and the teacher flag is
        // appended only when isTeacher is true.
        String path = "billing/purchaseOptions.{format}" +
                      "?listSignupPrices=true";
        if (isTeacher) {
          path += 
                  "&isTeacher=true";
        }
        return (new SbGetRequest()).execute(path, List.class, "json");
    }

    /***************************************************************************
     * Get the purchase option details for a single product.
     */
    public static PremiumPurchaseDescription getPurchaseOption(final String productId) throws SbException {
        // The trailing "?" leaves an empty query. productId fills {productId} before "json" fills
        // {format}.
        final String path = "billing/purchaseOptions/{productId}.{format}?";
        return (new SbGetRequest()).execute(path, PremiumPurchaseDescription.class, productId, "json");
    }
}
