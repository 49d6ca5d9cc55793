/*
 * Checks that a player sheet view tree contains all of its required buttons, layouts, texts,
 * images and seek bar, each of the class its variable declares. bind walks 21 IDs in a fixed order
 * under the given root and builds an instance only when every lookup returns a view. The first
 * missing ID aborts the walk with a NullPointerException that names it. TrashBinding.bind calls
 * this on the subtree under R.id.sheet_song, so a failure here also ends that outer call.
 */
package jalveria.secure.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import jalveria.secure.R;

public final class PlayerSheetBinding {


   private PlayerSheetBinding(LinearLayout root, ImageButton actionDelete,
       ImageButton actionShare, ImageButton actionUnlock, ImageButton bClose,
       ImageButton bNext, ImageButton bNextC, ImageButton bPreview, ImageButton bPreviewC,
       RelativeLayout controlSheet, LinearLayout menuSheet, LinearLayout playControl,
       RelativeLayout playShow, ImageButton playpause, ImageButton playpauseC,
       AppCompatSeekBar seek, TextView sheetArtist, TextView sheetArtistC, ImageView sheetImage,
       ImageView sheetImageC, TextView sheetTitle, TextView sheetTitleC) {
   }

   /**
    * Lookups start at rootView and cover only its subtree. Passing the sheet's own root keeps IDs
    * such as R.id.menu from matching views outside the sheet.
    */
   @NonNull
   public static PlayerSheetBinding bind(@NonNull View rootView) {
     // Holds the ID of the lookup in progress, so that after a break the message can name the one
     // that failed.
     int id;
     missingId: {
       id = R.id.action_delete;
       ImageButton actionDelete = rootView.findViewById(id);
       if (actionDelete == null) {
         break missingId;
       }

       id = R.id.action_share;
       ImageButton actionShare = rootView.findViewById(id);
       if (actionShare == null) {
         break missingId;
       }

       id = R.id.action_unlock;
       ImageButton actionUnlock = rootView.findViewById(id);
       if (actionUnlock == null) {
         break missingId;
       }

       id = R.id.b_close;
       ImageButton bClose = rootView.findViewById(id);
       if (bClose == null) {
         break missingId;
       }

       id = R.id.b_next;
       ImageButton bNext = rootView.findViewById(id);
       if (bNext == null) {
         break missingId;
       }

       // R.id.b_next_c is a separate ID from R.id.b_next and is checked on its own. Either one
       // missing aborts bind.
       id = R.id.b_next_c;
       ImageButton bNextC = rootView.findViewById(id);
       if (bNextC == null) {
         break missingId;
       }

       id = R.id.b_preview;
       ImageButton bPreview = rootView.findViewById(id);
       if (bPreview == null) {
         break missingId;
       }

       id = R.id.b_preview_c;
       ImageButton bPreviewC = rootView.findViewById(id);
       if (bPreviewC == null) {
         break missingId;
       }

       id = R.id.control;
       RelativeLayout controlSheet = rootView.findViewById(id);
       if (controlSheet == null) {
         break missingId;
       }

       id = R.id.menu;
       LinearLayout menuSheet = rootView.findViewById(id);
       if (menuSheet == null) {
         break missingId;
       }

       id = R.id.playControl;
       LinearLayout playControl = rootView.findViewById(id);
       if (playControl == null) {
         break missingId;
       }

       id = R.id.playShow;
       RelativeLayout playShow = rootView.findViewById(id);
       if (playShow == null) {
         break missingId;
       }

       id = R.id.playpause;
       ImageButton playpause = rootView.findViewById(id);
       if (playpause == null) {
         break missingId;
       }

       id = R.id.playpause_c;
       ImageButton playpauseC = rootView.findViewById(id);
       if (playpauseC == null) {
         break missingId;
       }

       // The found view must be an AppCompatSeekBar or a subclass. A plain SeekBar with this ID
       // fails the cast with ClassCastException rather than being reported as missing.
       id = R.id.seek;
       AppCompatSeekBar seek = rootView.findViewById(id);
       if (seek == null) {
         break missingId;
       }

       id = R.id.sheetArtist;
       TextView sheetArtist = rootView.findViewById(id);
       if (sheetArtist == null) {
         break missingId;
       }

       id = R.id.sheetArtist_c;
       TextView sheetArtistC = rootView.findViewById(id);
       if (sheetArtistC == null) {
         break missingId;
       }

       id = R.id.sheetImage;
       ImageView sheetImage = rootView.findViewById(id);
       if (sheetImage == null) {
         break missingId;
       }

       id = R.id.sheetImage_c;
       ImageView sheetImageC = rootView.findViewById(id);
       if (sheetImageC == null) {
         break missingId;
       }

       id = R.id.sheetTitle;
       TextView sheetTitle = rootView.findViewById(id);
       if (sheetTitle == null) {
         break missingId;
       }

       id = R.id.sheetTitle_c;
       TextView sheetTitleC = rootView.findViewById(id);
       if (sheetTitleC == null) {
         break missingId;
       }

       // The root must be a LinearLayout. Because this cast comes last, a root of the wrong type
       // is detected only after all 21 children have been found.
       return new PlayerSheetBinding((LinearLayout) rootView, actionDelete, actionShare,
           actionUnlock, bClose, bNext, bNextC, bPreview, bPreviewC, controlSheet, menuSheet,
           playControl, playShow, playpause, playpauseC, seek, sheetArtist, sheetArtistC,
           sheetImage, sheetImageC, sheetTitle, sheetTitleC);
     }
     // Reached only through a break, while id still holds the failed lookup. For example, a
     // missing R.id.seek gives a message ending in id/seek.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
