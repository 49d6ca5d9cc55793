/*
 * Resolves the home screen's widgets from a view tree that has already been inflated and holds
 * them in final public fields for callers to use directly. The static bind method is the only
 * place that calls the private constructor. It looks up each required ID in a fixed order under
 * the given root and builds an instance only when every lookup returns a view. On the first lookup
 * that returns null it stops and throws a NullPointerException naming that ID, so a binding is
 * never returned with any of its fields null.
 */
package jalveria.secure.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;

import jalveria.secure.R;

/**
 * There is no inflate method here, so the caller must inflate the layout itself and pass the
 * layout's root view to bind.
 */
public final class HomeBinding {
   public final RecyclerView recentRecycler;

   public final ImageButton searchButton;

   public final AdView adView;

   public final TextView analysisText;

   public final CardView appsCard;

   public final SwitchCompat cameraSwitch;

   public final CardView cameraCard;

   public final CardView emailCard;

   public final ViewFlipper flipper;

   public final AppCompatButton installButton;

   public final LinearLayout permissionLayout;

   public final CardView recentCard;

   public final MaterialButton sendButton;

   public final SwitchCompat storageSwitch;

   public final CardView storageCard;

   public final ImageButton settingsButton;
   /**
    * Assigns each final field once from arguments that bind has already checked for null, so the
    * binding always refers to the views found at bind time.
    */
   private HomeBinding(NestedScrollView root, LinearLayout homeMenuLayout, RecyclerView recentRecycler,
       ImageButton searchButton, AdView adView, TextView analysisText, CardView appsCard,
       SwitchCompat cameraSwitch, CardView cameraCard, CardView emailCard, ViewFlipper flipper,
       AppCompatButton installButton, TextView navigationSelectedText,
       LinearLayout permissionLayout, CardView recentCard, MaterialButton sendButton,
       SwitchCompat storageSwitch, CardView storageCard, ImageButton settingsButton) {
       this.recentRecycler = recentRecycler;
     this.searchButton = searchButton;
     this.adView = adView;
     this.analysisText = analysisText;
     this.appsCard = appsCard;
     this.cameraSwitch = cameraSwitch;
     this.cameraCard = cameraCard;
     this.emailCard = emailCard;
     this.flipper = flipper;
     this.installButton = installButton;
     this.permissionLayout = permissionLayout;
     this.recentCard = recentCard;
     this.sendButton = sendButton;
     this.storageSwitch = storageSwitch;
     this.storageCard = storageCard;
     this.settingsButton = settingsButton;
   }

   /**
    * Searches rootView and its descendants for each ID, in the order written below, and that order
    * decides which ID is reported. For example, if both R.id.apps and R.id.send are absent, the
    * apps lookup fails first and send is never checked.
    */
   @NonNull
   public static HomeBinding bind(@NonNull View rootView) {
     // Declared outside the labeled block so that, after a break, it still holds the ID of the
     // lookup that just failed.
     int id;
     // Any null lookup breaks out of this block, skipping the return and falling through to the
     // exception. Only a run where every lookup succeeds reaches the return.
     missingId: {
       id = R.id.HomeMenu;
       // findViewById is generic, so the assignment casts its result. A view with this ID but of a
       // class other than LinearLayout throws ClassCastException here instead of being reported as
       // missing.
       LinearLayout homeMenuLayout = rootView.findViewById(id);
       if (homeMenuLayout == null) {
         break missingId;
       }

       id = R.id.RecyRecent;
       RecyclerView recentRecycler = rootView.findViewById(id);
       if (recentRecycler == null) {
         break missingId;
       }

       id = R.id.action_search;
       ImageButton searchButton = rootView.findViewById(id);
       if (searchButton == null) {
         break missingId;
       }

       id = R.id.adView;
       AdView adView = rootView.findViewById(id);
       if (adView == null) {
         break missingId;
       }

       id = R.id.analysis;
       TextView analysisText = rootView.findViewById(id);
       if (analysisText == null) {
         break missingId;
       }

       id = R.id.apps;
       CardView appsCard = rootView.findViewById(id);
       if (appsCard == null) {
         break missingId;
       }

       id = R.id.camera;
       SwitchCompat cameraSwitch = rootView.findViewById(id);
       if (cameraSwitch == null) {
         break missingId;
       }

       id = R.id.cameraCard;
       CardView cameraCard = rootView.findViewById(id);
       if (cameraCard == null) {
         break missingId;
       }

       id = R.id.emailBox;
       CardView emailCard = rootView.findViewById(id);
       if (emailCard == null) {
         break missingId;
       }

       id = R.id.flipper;
       ViewFlipper flipper = rootView.findViewById(id);
       if (flipper == null) {
         break missingId;
       }

       id = R.id.install;
       AppCompatButton installButton = rootView.findViewById(id);
       if (installButton == null) {
         break missingId;
       }

       id = R.id.navigation_selected;
       TextView navigationSelectedText = rootView.findViewById(id);
       if (navigationSelectedText == null) {
         break missingId;
       }

       id = R.id.permission;
       LinearLayout permissionLayout = rootView.findViewById(id);
       if (permissionLayout == null) {
         break missingId;
       }

       id = R.id.recentBox;
       CardView recentCard = rootView.findViewById(id);
       if (recentCard == null) {
         break missingId;
       }

       id = R.id.send;
       MaterialButton sendButton = rootView.findViewById(id);
       if (sendButton == null) {
         break missingId;
       }

       id = R.id.storage;
       SwitchCompat storageSwitch = rootView.findViewById(id);
       if (storageSwitch == null) {
         break missingId;
       }

       id = R.id.storageCard;
       CardView storageCard = rootView.findViewById(id);
       if (storageCard == null) {
         break missingId;
       }

       id = R.id.top_settings;
       ImageButton settingsButton = rootView.findViewById(id);
       if (settingsButton == null) {
         break missingId;
       }

       // The root is cast to NestedScrollView only after all lookups succeed, so a root of another
       // type fails with ClassCastException even when every child is present.
       return new HomeBinding((NestedScrollView) rootView, homeMenuLayout, recentRecycler, searchButton,
           adView, analysisText, appsCard, cameraSwitch, cameraCard, emailCard, flipper, installButton,
           navigationSelectedText, permissionLayout, recentCard, sendButton, storageSwitch, storageCard,
           settingsButton);
     }
     // getResourceName turns the numeric ID into its full name of the form package:type/entry, so
     // the message names the layout ID rather than a bare integer.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
