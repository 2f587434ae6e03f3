/*
 * Form for opening a new issue with a name, an optional email, a title and one optional image. The
 * host must be an LASActivity implementing AlbumClickCallback and SendMessageCallback. The album
 * menu item calls onClickAlbum, and updateImage shows an image read from a path and remembers that
 * path. The send item validates the form and passes contact, email, title and image path to
 * onNewIssueCreated. DeleteImageClickListener reaches the image view, container, delete button and
 * path through the static accessors.
 */
package as.leap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import as.leap.utils.BitmapUtils;
import as.leap.utils.ResourcesUtils;

import unnamed.DeleteImageClickListener;

public class LASNewMessageFragment extends Fragment {
    private LASActionProvider actionProvider;
    private LASInputToolsFragment.AlbumClickCallback albumCallback;
    private LASInputToolsFragment.SendMessageCallback sendCallback;
    private LASActivity activity;
    private EditText nameEdit;
    private EditText emailEdit;

    private EditText titleEdit;
    private ImageView imageView;
    private ImageButton deleteButton;
    private View imageContainer;
    /**
     * Stays null until updateImage runs, and is passed to onNewIssueCreated as it is.
     */
    private String imagePath;

    // Accessors used by the click listener in the unnamed package
    public static ImageView getImageView(LASNewMessageFragment fragment) {
        return fragment.imageView;
    }

    public static String setImagePath(LASNewMessageFragment fragment, String imagePath) {
        fragment.imagePath = imagePath;
        return imagePath;
    }

    public static View getImageContainer(LASNewMessageFragment fragment) {
        return fragment.imageContainer;
    }

    public static ImageButton getDeleteButton(LASNewMessageFragment fragment) {
        return fragment.deleteButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LASActivity) getActivity();
        // Created here because it needs the activity; onCreateOptionsMenu uses it afterwards.
        actionProvider = new LASActionProvider(activity);
        return inflater.inflate(ResourcesUtils.layout("las_hc_fragment_new_message"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleEdit = (EditText) ResourcesUtils.find(view, "las_edTitle");
        nameEdit = (EditText) ResourcesUtils.find(view, "las_input_edName");
        emailEdit = (EditText) ResourcesUtils.find(view, "las_input_edEmail");
        imageView= (ImageView) ResourcesUtils.find(view, "las_ivImage");
        imageContainer = ResourcesUtils.find(view, "las_imageContainer");
        deleteButton = (ImageButton) ResourcesUtils.find(view, "las_ivDelete");

        // The whole image area stays hidden until updateImage shows it.
        deleteButton.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new DeleteImageClickListener(this));
    }

    /**
     * Checks the name first, then the title; the first empty field gets the error and focus, and
     * whitespace-only text counts as empty. The email is never checked.
     */
    private boolean validateInput() {
        boolean valid = false;

        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            nameEdit.setError(ResourcesUtils.str("las_hc_errMsg_empty_name"));
            nameEdit.requestFocus();
        } else if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            titleEdit.setError(ResourcesUtils.str("las_hc_errMsg_empty_title"));
            titleEdit.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Each provide call returns the provider, so the send and gallery items are added in a
        // chain.
        actionProvider.provideMenu(inflater, menu)
                .provideSend()
                .provideGallery();
    }

    public void updateImage(String path) {
        // Reads the file through LASHelpCenter and decodes it before the image area is made
        // visible.
        byte[] bytes = LASHelpCenter.readHcFile(path);
        Bitmap bitmap = BitmapUtils.decodeByArray(activity, bytes);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.VISIBLE);
        imagePath = path;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourcesUtils.id("las_hc_action_album")) {
            albumCallback.onClickAlbum();
        } else if (item.getItemId() == ResourcesUtils.id("las_action_send")) {
            if (validateInput()) {
                // Validation trims, but these values are sent untrimmed, so "  Ann " keeps its
                // spaces.
                String contact = nameEdit.getText().toString();
                String title = titleEdit.getText().toString();
                // An empty email field is sent as null.
                String email = !TextUtils.isEmpty(emailEdit.getText())? emailEdit.getText().toString() : null;
                sendCallback.onNewIssueCreated(contact, email, title, imagePath);
            }
        } else if (item.getItemId() == android.R.id.home) {
            activity.finish();
        }

        // Returns true for every item, including ids not matched above.
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException at attach time if the activity does not implement both
        // interfaces.
        albumCallback = (LASInputToolsFragment.AlbumClickCallback) activity;
        sendCallback = (LASInputToolsFragment.SendMessageCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        albumCallback = null;
        sendCallback = null;
    }
}
