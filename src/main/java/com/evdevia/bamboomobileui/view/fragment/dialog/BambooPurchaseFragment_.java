/*
 * Supplies a subclass of BambooPurchaseFragment that fills in its helpers, finds its views and
 * moves some work onto other threads. onCreate makes this fragment's own notifier the current one
 * while init_ builds the shared preferences, fetches the helper singletons and registers the
 * fragment as a listener. After the view is created, onViewCreated fires that notifier, which
 * calls onViewChanged. onViewChanged looks up the views, attaches click handlers and then calls
 * afterViews. displayProductList and showToast hand the superclass call to the UI thread,
 * setFirebaseSubscription hands it to a background executor, and onDestroyView drops every view
 * reference.
 */
package com.evdevia.bamboomobileui.view.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooPurchaseFragment_
    extends BambooPurchaseFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Belongs to this fragment only; listeners land on it because onCreate makes it the current
     * notifier while init_ registers them.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Per-instance bean store keyed by class; getBean returns null for a key that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, because registerOnViewChangedListener attaches to
        // whichever notifier is current. Restoring the previous notifier after super.onCreate
        // stops later registrations elsewhere from attaching to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so any lookup made then returns null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the purchase layout is inflated only when super
        // returns null, and it is not attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_purchase, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared after super so the fragment keeps no views of the destroyed hierarchy; the next
        // onViewCreated binds them again.
        super.onDestroyView();
        contentView_ = null;
        card_border = null;
        purchase_dialog_main_view = null;
        purchase_dialog_background_view = null;
        previous_card = null;
        tv_package_index = null;
        next_card = null;
        product_list_fragment = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs inside onCreate, so every helper is taken from the activity the fragment is
        // attached to at that point.
        sharedPreferences = new SharedPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        localizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
        entryModel = PvpEntryModel_.getInstance_(getActivity());
        userModel = PvpUserModel_.getInstance_(getActivity());
        userPurchaseModel = PvpUserPurchaseModel_.getInstance_(getActivity());
        tokenModel = PvpTokenModel_.getInstance_(getActivity());
        uiUtils = BambooUiUtils_.getInstance_(getActivity());
        pvpHelper = PvpHelper_.getInstance_(getActivity());
        pvpColors = PvpColors_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView_ was already set by onCreateView, so the lookups in onViewChanged search the
        // new view tree.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void displayProductList() {
        // Queues the superclass call on the UI thread with no delay, so callers on any thread may
        // use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooPurchaseFragment_.super.displayProductList();
            }
        }, 0);
    }

    @Override
    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooPurchaseFragment_.super.showToast(message);
            }
        }, 0);
    }

    @Override
    public void setFirebaseSubscription(final String e, final String ruleId, final String interval, final String productId, final String purchaseItemProductName) {
        // Runs the superclass call on the background executor; any Throwable goes to the default
        // uncaught-exception handler instead of being lost on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooPurchaseFragment_.super.setFirebaseSubscription(e, ruleId, interval, productId, purchaseItemProductName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is not in the current layout, which is why every
        // listener below is attached behind a null check.
        card_border = hasViews.internalFindViewById(R.id.card_border);
        purchase_dialog_main_view = hasViews.internalFindViewById(R.id.purchase_dialog_main_view);
        purchase_dialog_background_view = hasViews.internalFindViewById(R.id.purchase_dialog_background_view);
        previous_card = hasViews.internalFindViewById(R.id.previous_card);
        tv_package_index = hasViews.internalFindViewById(R.id.tv_package_index);
        next_card = hasViews.internalFindViewById(R.id.next_card);
        product_list_fragment = hasViews.internalFindViewById(R.id.product_list_fragment);
        // The subscribe button is needed only to attach its click handler, so it is not kept in a
        // field.
        View view_subscribe_button = hasViews.internalFindViewById(R.id.subscribe_button);
        if (previous_card!= null) {
            previous_card.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooPurchaseFragment_.this.previous_card();
                }
            });
        }
        if (next_card!= null) {
            next_card.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooPurchaseFragment_.this.next_card();
                }
            });
        }
        if (view_subscribe_button!= null) {
            view_subscribe_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooPurchaseFragment_.this.subscribe_button();
                }
            });
        }
        // Called last, after every field and listener is set, so afterViews can rely on them.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BambooPurchaseFragment>
    {


        @Override
        public BambooPurchaseFragment build() {
            // The builder returns this subclass rather than the base class, so the injection in
            // onCreate runs, and the builder's arguments travel with it.
            BambooPurchaseFragment_ fragment_ = new BambooPurchaseFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
