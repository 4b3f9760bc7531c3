package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

/**
 * Each GET method reports one attempt to use a gated feature and reduces the raw response string
 * to a flag through ok().
 */
public class BillingTracking extends SbAbstractOpenApi {
    /***************************************************************************
     * GET /billingPopup/filters.{format}
     * Description: Log that the user has attempted to use filters
     * Parameters: token 
     ***************************************************************************/
    public static boolean notifyBillingFilter(String token) throws SbException {
        final String path = "billingPopup/filters.{format}?token={token}";

        return ok((new SbGetRequest()).execute(path, String.class, "json", token));
    }

    /***************************************************************************
     * GET /billingPopup/set_reminder.{format}
     * Description: Log that the user attempted to set a reminder
     * Parameters: token
     ***************************************************************************/
    public static boolean notifyBillingSetReminder(String token) throws SbException {
        final String path = "billingPopup/set_reminder.{format}?token={token}";

        return ok((new SbGetRequest()).execute(path, String.class, "json", token));
    }

    /***************************************************************************
     * GET /billingPopup/offline_mode.{format}
     * Description: Log that the user attempted to go offline
     * Parameters: token
     ***************************************************************************/
    public static boolean notifyBillingOfflineMode(String token) throws SbException {
        // A GET on the same path as the two-argument overload below. This one only logs the
        // attempt, while the overload POSTs the offsets.
        final String path = "billingPopup/offline_mode.{format}?token={token}";

        return ok((new SbGetRequest()).execute(path, String.class, "json", token));
    }

    /***************************************************************************
     * POST /billingPopup/offline_mode.{format}
     * Description: Send the offline offsets
     * Parameters: token
     *             offsets
     ***************************************************************************/
    public static boolean notifyBillingOfflineMode(String token, String offsets) throws SbException {
        // The offsets string fills {data}. Placeholder order is format, token, offsets.
        final String path = "billingPopup/offline_mode.{format}?token={token}&offsets={data}";

        // Unlike the GET methods, this reads the body as a Boolean and unboxes it, so a null body
        // throws NullPointerException.
        return (new SbPostRequest()).execute(path, Boolean.class, "json", token, offsets).booleanValue();
    }

    /***************************************************************************
     * GET /billingPopup/enhanced_formatting.{format}
     * Description: Log that the user attempted enhanced format
     * Parameters: token
     ***************************************************************************/
    public static boolean notifyBillingEnhancedFormatting(String token) throws SbException {
        final String path = "billingPopup/enhanced_formatting.{format}?token={token}";

        return ok((new SbGetRequest()).execute(path, String.class, "json", token));
    }

    /***************************************************************************
     * GET /billingPopup/accountpage.{format}
     * Description: Log that the user attempted to visit the account page
     * Parameters: token
     ***************************************************************************/
    public static boolean notifyBillingAccountPage(String token) throws SbException {
        final String path = "billingPopup/accountpage.{format}?token={token}";

        return ok((new SbGetRequest()).execute(path, String.class, "json", token));
    }

    /***************************************************************************
     * GET /billingPopup/download_original.{format}
     * Description: Log that the user attempted to download original materials
     * Parameters: token
     ***************************************************************************/
    public static boolean notifyBillingDownloadMaterials(String token) throws SbException {
        final String path = "billingPopup/download_original.{format}?token={token}";

        return ok((new SbGetRequest()).execute(path, String.class, "json", token));
    }

    /***************************************************************************
     * GET /billingPopup/hide_card.{format}
     * Description: Log that the user attempted to hide cards
     * Parameters: token
     ***************************************************************************/
    public static boolean notifyBillingHideCardFilters(String token) throws SbException {
        final String path = "billingPopup/hide_card.{format}?token={token}";

        return ok((new SbGetRequest()).execute(path, String.class, "json", token));
    }

    /***************************************************************************
     * GET /billingPopup/double_sided_media.{format}
     * Description: Log that the user attempted to use double-sided media
     * Parameters: token
     ***************************************************************************/
    public static boolean notifyBillingDoubleSidedMedia(String token) throws SbException {
        final String path = "billingPopup/double_sided_media.{format}?token={token}";

        return ok((new SbGetRequest()).execute(path, String.class, "json", token));
    }

    /***************************************************************************
     * GET /billingPopup/sliding_menu.{format}
     * Description: Log that the user attempted to use the sliding menu
     * Parameters: token
     ***************************************************************************/
    public static boolean notifyBillingSlidingMenu(String token) throws SbException {
        final String path = "billingPopup/sliding_menu.{format}?token={token}";

        return ok((new SbGetRequest()).execute(path, String.class, "json", token));
    }

}
