/*
 * Builds the trash screen from its layout and keeps references to its widgets, including a nested
 * PlayerSheetBinding for the sheet under R.id.sheet_song. Callers either use inflate, which
 * inflates R.layout.activity_trash and passes the result to bind, or call bind directly on a view
 * they inflated themselves. bind resolves each ID in order and binds the nested sheet as soon as
 * its container is found. It throws a NullPointerException naming the first missing ID, and
 * getRoot then returns the CoordinatorLayout root.
 */
package jalveria.secure.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import jalveria.secure.R;

public final class TrashBinding {
   public final ImageButton backButton;

   public final ImageButton closeButton;

   public final LinearLayout deleteLayout;

   public final LinearLayout restoreLayout;

   public final LinearLayout actionSection;

   public final TextView emptyText;

   public final LinearLayout emptySection;

   public final MaterialButton enableButton;

   public final TextView fileSelectedText;

   public final LinearLayout menuLayout;

   public final LinearLayout selectMenuLayout;

   /**
    * Built from the sheet_song container during bind. Its own checks run before the remaining
    * trash IDs are looked up.
    */
   public final PlayerSheetBinding sheetSong;

   /**
    * Kept as a plain View, so bind only checks that R.id.sheet_ver exists, not its class.
    */
   public final View sheetVersion;

   public final RecyclerView trashRecycler;

   /**
    * The layout's root view, reachable through getRoot rather than as a public field.
    */
   private final CoordinatorLayout root;

   private TrashBinding(CoordinatorLayout root, ImageButton backButton,
       ImageButton closeButton, LinearLayout deleteLayout, LinearLayout restoreLayout,
       LinearLayout actionSection, TextView emptyText, LinearLayout emptySection,
       MaterialButton enableButton, TextView fileSelectedText, LinearLayout menuLayout,
       LinearLayout selectMenuLayout, PlayerSheetBinding sheetSongBinding,
       View sheetVersion, RecyclerView trashRecycler) {
     this.root = root;
     this.backButton = backButton;
     this.closeButton = closeButton;
     this.deleteLayout = deleteLayout;
     this.restoreLayout = restoreLayout;
     this.actionSection = actionSection;
     this.emptyText = emptyText;
     this.emptySection = emptySection;
     this.enableButton = enableButton;
     this.fileSelectedText = fileSelectedText;
     this.menuLayout = menuLayout;
     this.selectMenuLayout = selectMenuLayout;
     this.sheetSong = sheetSongBinding;
     this.sheetVersion = sheetVersion;
     this.trashRecycler = trashRecycler;
   }

   @NonNull
   public CoordinatorLayout getRoot() {
     return root;
   }

   @NonNull
   public static TrashBinding inflate(@NonNull LayoutInflater inflater) {
     // Inflates with no parent, so the layout's root gets no LayoutParams from a parent and is not
     // attached to anything.
     return inflate(inflater, null, false);
   }

   @NonNull
   public static TrashBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // Always inflates with attachToRoot false, even when attachToParent is true. Passing parent
     // still lets the inflater build LayoutParams for the root, and addView does the attaching.
     // The returned view is therefore the layout root rather than the parent, which is what bind
     // and its CoordinatorLayout cast need.
     View root = inflater.inflate(R.layout.activity_trash, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   /**
    * Each lookup searches rootView's whole subtree in depth-first order and returns the first view
    * whose ID matches.
    */
   @NonNull
   public static TrashBinding bind(@NonNull View rootView) {
     int id;
     missingId: {
       id = R.id.action_back;
       ImageButton backButton = rootView.findViewById(id);
       if (backButton == null) {
         break missingId;
       }

       id = R.id.action_close;
       ImageButton closeButton = rootView.findViewById(id);
       if (closeButton == null) {
         break missingId;
       }

       id = R.id.action_delete_linear;
       LinearLayout deleteLayout = rootView.findViewById(id);
       if (deleteLayout == null) {
         break missingId;
       }

       id = R.id.action_restore;
       LinearLayout restoreLayout = rootView.findViewById(id);
       if (restoreLayout == null) {
         break missingId;
       }

       id = R.id.actionSection;
       LinearLayout actionSection = rootView.findViewById(id);
       if (actionSection == null) {
         break missingId;
       }

       id = R.id.empty;
       TextView emptyText = rootView.findViewById(id);
       if (emptyText == null) {
         break missingId;
       }

       id = R.id.emptySection;
       LinearLayout emptySection = rootView.findViewById(id);
       if (emptySection == null) {
         break missingId;
       }

       id = R.id.enable;
       MaterialButton enableButton = rootView.findViewById(id);
       if (enableButton == null) {
         break missingId;
       }

       id = R.id.file_selected;
       TextView fileSelectedText = rootView.findViewById(id);
       if (fileSelectedText == null) {
         break missingId;
       }

       // PlayerSheetBinding also looks up R.id.menu inside the sheet. This search starts at the
       // screen root, so it returns the first view with that ID across the whole tree.
       id = R.id.menu;
       LinearLayout menuLayout = rootView.findViewById(id);
       if (menuLayout == null) {
         break missingId;
       }

       id = R.id.select_menu;
       LinearLayout selectMenuLayout = rootView.findViewById(id);
       if (selectMenuLayout == null) {
         break missingId;
       }

       id = R.id.sheet_song;
       View sheetSong = rootView.findViewById(id);
       if (sheetSong == null) {
         break missingId;
       }
       // Runs the sheet's own 21 checks now. A missing child there throws from
       // PlayerSheetBinding.bind with the sheet's ID, so the later lookups here and this method's
       // own message are never reached.
       PlayerSheetBinding sheetSongBinding = PlayerSheetBinding.bind(sheetSong);

       id = R.id.sheet_ver;
       View sheetVersion = rootView.findViewById(id);
       if (sheetVersion == null) {
         break missingId;
       }

       id = R.id.trashRecycler;
       RecyclerView trashRecycler = rootView.findViewById(id);
       if (trashRecycler == null) {
         break missingId;
       }

       // The cast requires the view passed in, and so R.layout.activity_trash when called from
       // inflate, to have a CoordinatorLayout at its root.
       return new TrashBinding((CoordinatorLayout) rootView, backButton, closeButton,
           deleteLayout, restoreLayout, actionSection, emptyText, emptySection, enableButton,
           fileSelectedText, menuLayout, selectMenuLayout, sheetSongBinding, sheetVersion,
           trashRecycler);
     }
     // Reached only through a break. id still holds the failed lookup, and its full resource name
     // goes into the message.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
