package com.calnorel.testing;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Service;
import android.content.ComponentName;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calnorel.R;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.calnorel.openapi.Documents;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.LoginOnboardingActivity;
import com.calnorel.ui.onboarding.SignUpLoginActivity;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.search.SearchFragment;
import com.calnorel.ui.unfiled.UnfiledFragment;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.sb.data.client.user.billing.PremiumLevel;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.document.card.AddCard;
import com.sb.data.client.document.card.AddCardBack;
import com.sb.data.client.document.card.AddCardFront;
import com.sb.data.client.document.card.AddCardWrapper;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.sb.data.client.scoring.ScoringSession;

import java.time.Duration;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import android.support.v4.content.LocalBroadcastManager;
import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubServer;

/** Starts the server stand-in, points the app at it and waits for the app's background work. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in on a free port and saves it as the app's server setting. */
    public static StubServer startServer() throws Exception {
        // each test is a fresh start of the app: screens of earlier tests leave the event bus, the
        // local broadcast manager and the study session slot, which live as long as the JVM here
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ScoringSession.setActiveSession(null);
        StubServer server = StubServer.start(0);
        PreferenceUtils.saveApiServer(server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds, letting background threads finish. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 45000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Signs an account up through the app's own v2 call and keeps its token as the app does. */
    public static String signUp(String firstName, String lastName, String email, String password) {
        Map<String, Object> body = new HashMap<>();
        body.put("firstName", firstName);
        body.put("lastName", lastName);
        body.put("email", email);
        body.put("password", password);
        body.put("birthDate", 631152000000L);
        String token = ApiV2RestClient.getApiV2Client().userLoginSignUp(body).toBlocking().first();
        PreferenceUtils.saveToken(token);
        return token;
    }

    /**
     * Signs a new account up as a new user does: from the launcher through the sign-in intro, the
     * sign-up form (born 1990-01-01) and onboarding (student, no school, the free plan), and
     * returns the drawer home it ends on. The server stand-in must be running.
     */
    public static SbMainActivity signUpThroughScreens(String firstName, String lastName, String email,
            String password) {
        LoginOnboardingActivity onboarding = signUpToOnboarding(firstName, lastName, email, password);
        click(onboarding, R.id.student_lay);
        waitUntil("the schools step", () -> onboarding.findViewById(R.id.skip_school_btn) != null);
        click(onboarding, R.id.skip_school_btn);
        return finishOnboardingFree(onboarding);
    }

    /** The sign-up part of signUpThroughScreens: returns the onboarding screen it opens. */
    public static LoginOnboardingActivity signUpToOnboarding(String firstName, String lastName, String email,
            String password) {
        SignUpLoginActivity signIn = startSignIn();
        click(signIn, R.id.more_options);
        setText(signIn, R.id.sign_up_first_name, firstName);
        setText(signIn, R.id.sign_up_last_name, lastName);
        setText(signIn, R.id.sign_up_email, email);
        setText(signIn, R.id.sign_up_password, password);
        pickBirthday(signIn, 1990, 0, 1);
        click(signIn, R.id.sign_up_button);
        Intent onboardingIntent = waitForStart(signIn, LoginOnboardingActivity.class);
        LoginOnboardingActivity onboarding = Robolectric.buildActivity(LoginOnboardingActivity.class,
                onboardingIntent).setup().get();
        idle();
        return onboarding;
    }

    /** Onboarding's last step: takes the free plan and returns the drawer home it opens. */
    public static SbMainActivity finishOnboardingFree(LoginOnboardingActivity onboarding) {
        waitUntil("the Pro step", () -> onboarding.findViewById(R.id.button_free) != null);
        click(onboarding, R.id.button_free);
        Intent mainIntent = waitForStart(onboarding, SbMainActivity.class);
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class, mainIntent).setup().get();
        idle();
        return main;
    }

    /** Starts the launcher (without a token) and opens the sign-in screen it hands over to. */
    public static SignUpLoginActivity startSignIn() {
        // screens started before (by the log-out, say) are left behind
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
        SbMainActivity launcher = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        SignUpLoginActivity signIn = Robolectric.buildActivity(SignUpLoginActivity.class, next).setup().get();
        idle();
        return signIn;
    }

    /** Taps a view of the activity and runs what the tap queued on the main looper. */
    public static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** Types text into a field of the activity, as the keyboard would. */
    public static void setText(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    /** Taps the sign-up birthday field and picks the date (month from 0) in the date picker. */
    public static void pickBirthday(Activity activity, int year, int month, int day) {
        View field = activity.findViewById(R.id.sign_up_birthday);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits until the activity starts the given one, and returns the intent it started it with. */
    public static Intent waitForStart(Activity from, Class<? extends Activity> target) {
        Intent[] started = new Intent[1];
        waitUntil(target.getSimpleName(), () -> {
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            while (next != null && (next.getComponent() == null
                    || !target.getName().equals(next.getComponent().getClassName()))) {
                next = Shadows.shadowOf(from).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes and publishes a deck of front/back text cards through the app's own document calls. */
    public static int makeDeck(String name, String... frontsAndBacks) throws Exception {
        String token = PreferenceUtils.getToken();
        int docId = Documents.addDocument(token, "DECK", name, null).getId();
        for (int i = 0; i + 1 < frontsAndBacks.length; i += 2) {
            CardUserDisplay card = new CardUserDisplay();
            List<ChunkBase> chunks = new ArrayList<>();
            for (String text : new String[] {frontsAndBacks[i], frontsAndBacks[i + 1]}) {
                CardChunk side = new CardChunk(ChunkBase.CHUNK_SUB_TYPE.TEXT);
                side.setText(text);
                chunks.add(side);
            }
            card.setChunks(chunks);
            Documents.addCard(token, card, 0, docId, null);
        }
        Documents.documentEditComplete(token, String.valueOf(docId));
        return docId;
    }

    /** Opens one of the account's own decks from the drawer's Unfiled list. */
    public static DeckPageFragment openOwnDeck(SbMainActivity main, String name) {
        DeckPageFragment page = (DeckPageFragment) openOwnDocument(main, name, DeckPageFragment.class);
        // the study buttons head the card list once the deck's details have loaded
        waitUntil("the deck's details", () -> page.getView() != null
                && page.getListView().findViewById(R.id.flipperButton) != null);
        return page;
    }

    /** Opens one of the account's own documents from the drawer's Unfiled list. */
    public static Fragment openOwnDocument(SbMainActivity main, String name, Class<? extends Fragment> screen) {
        ListView drawer = main.findViewById(R.id.list);
        Shadows.shadowOf(drawer).performItemClick(2);
        waitUntil("the unfiled list", () -> contentFragment(main) instanceof UnfiledFragment
                && ((UnfiledFragment) contentFragment(main)).getListAdapter() != null
                && !((UnfiledFragment) contentFragment(main)).getListAdapter().isEmpty());
        ListView list = ((UnfiledFragment) contentFragment(main)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DocumentBase && name.equals(((DocumentBase) item).getName())) {
                Shadows.shadowOf(list).performItemClick(i);
                break;
            }
        }
        waitUntil("the document", () -> screen.isInstance(contentFragment(main)));
        return contentFragment(main);
    }

    public static Fragment contentFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Joins the class section (group) as the app's add-class screen does; returns the folder id. */
    public static int joinClass(int groupId, String name) {
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("group", groupId);
        return ApiV2RestClient.getApiV2Client(true, FolderKey.class, new FolderKeyDeserializer(),
                GroupKey.class, new GroupKeyDeserializer(), UserKey.class, new UserKeyDeserializer())
                .addClassInterestPostV2Rx(body).toBlocking().first().getFolderKey().getId().intValue();
    }

    /** Creates, fills and publishes a deck with the calls of the answers screen's new-deck dialog. */
    public static void publishDeck(int folderId, String name, String front, String back) {
        Map<String, Object> create = new HashMap<>();
        create.put("folder", folderId);
        create.put("name", name);
        String id = String.valueOf(((Number) ApiV2RestClient.getApiV2Client().createDocument(create)
                .toBlocking().first()).intValue());
        List<AddCardWrapper> cards = new ArrayList<>();
        cards.add(new AddCardWrapper(new AddCard(new AddCardFront("TEXT", front, 1), new AddCardBack("TEXT", back, 2),
                "0", null, 1)));
        ApiV2RestClient.getApiV2Client().addCardsToDeck(id, cards).toBlocking().first();
        Map<String, Object> update = new HashMap<>();
        update.put("name", name);
        update.put("folder", folderId);
        update.put("anonymous", false);
        update.put("privacy", "public");
        update.put("isDraft", false);
        ApiV2RestClient.getApiV2Client().updateDeckOrDoc(id, update).toBlocking().first();
    }

    /** Taps an item of the list dialog shown last (an android.app.AlertDialog). */
    public static void clickDialogItem(int index) {
        Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog shown last. */
    public static void clickDialogButton(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
    }

    /** Answers the permission request the activity made last as the user would: granted. */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request =
                Shadows.shadowOf(activity).getLastRequestedPermission();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out tall enough for every row and returns the row view at position. */
    public static View recyclerRow(RecyclerView list, int position) {
        int spec = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), spec);
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Like waitUntil, and moves the main looper's clock on too, for work the app posts with a delay. */
    public static void waitUntilLater(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Lets bindService reach a real instance of the app's local service, as Android would; without
     * this Robolectric hands the connection a null binder.
     */
    public static void serveBinding(Class<? extends Service> serviceClass) {
        Service service = Robolectric.buildService(serviceClass).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), serviceClass), service.onBind(null));
    }

    /** Lets time pass on the main looper, running what the app posted for later (its delays). */
    public static void passTime(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Makes a published deck through the app's own v2 calls, as the signed-in account; 0 = no folder. */
    public static int publishDeck(String name, int folderId) {
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("folder", folderId);
        int id = ((Number) ApiV2RestClient.getApiV2Client().createDocument(body).toBlocking().first()).intValue();
        body.put("isDraft", false);
        body.put("privacy", "PUBLIC");
        ApiV2RestClient.getApiV2Client().updateDeckOrDoc(String.valueOf(id), body).toBlocking().first();
        return id;
    }

    /** Every text shown under the view, with each list under it laid out in full first. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if ((view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null)
                || (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null)) {
            int spec = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), spec);
            view.layout(0, 0, 1080, 20000);
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Pays for Pro as the app does once the store reports a purchase: the upgrade call, then the level kept. */
    public static void makePro() {
        Map<String, Object> body = new HashMap<>();
        body.put("productId", 12);
        body.put("productName", "GOLD");
        body.put("price", 0);
        body.put("receipt", "test-receipt");
        body.put("signature", "test-signature");
        body.put("skuId", "tier1.yearly");
        AtomicBoolean done = new AtomicBoolean();
        ApiV2RestClient.getApiV2Client().postUpgradePurchase(body, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                done.set(true);
            }

            @Override
            public void failure(RetrofitError error) {
                fail("upgrade refused: " + error);
            }
        });
        waitUntil("the upgrade", done::get);
        PreferenceUtils.savePremiumLevel(PremiumLevel.GOLD);
    }

    /** Long-presses a card row of the deck page, which opens its card menu. */
    public static AlertDialog cardMenu(DeckPageFragment page, int card) {
        ListView list = page.getListView();
        int position = card + list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        String tag = "EditCardDialogFragment";
        waitUntil("the card menu", () -> page.getFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) page.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Finds a deck through the drawer's search screen (decks tab) and opens it. */
    public static DeckPageFragment openSearchedDeck(SbMainActivity main, String name) {
        ListView drawer = main.findViewById(R.id.list);
        Shadows.shadowOf(drawer).performItemClick(1);
        waitUntil("the search screen", () -> contentFragment(main) instanceof SearchFragment
                && ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search) != null);
        SearchFragment search = (SearchFragment) contentFragment(main);
        waitUntil("the account", () -> ReflectionHelpers.getField(search, "userContainer") != null);
        ViewPager tabs = search.getView().findViewById(R.id.pager);
        tabs.setCurrentItem(1);
        // the page change rebuilds the menu, and with it the search field
        idle();
        SearchView field = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        field.setQuery(name, true);
        RecyclerView[] results = new RecyclerView[1];
        waitUntil("the found deck", () -> {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                RecyclerView list = tabs.getChildAt(i).findViewById(R.id.recycleview);
                if (list != null && list.getChildCount() > 0 && texts(list).contains(name)) {
                    results[0] = list;
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < results[0].getChildCount(); i++) {
            if (texts(results[0].getChildAt(i)).contains(name)) {
                results[0].getChildAt(i).performClick();
                break;
            }
        }
        waitUntil("the deck page", () -> contentFragment(main) instanceof DeckPageFragment);
        return (DeckPageFragment) contentFragment(main);
    }
}
