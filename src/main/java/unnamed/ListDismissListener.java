/*
 * Click handler for the new-message alert in the question list; whichever button is pressed, the
 * dialog is dismissed.
 */
package unnamed;

import android.content.DialogInterface;

class ListDismissListener implements DialogInterface.OnClickListener{

    final ListMessageCallback owner;

    ListDismissListener(ListMessageCallback owner){
        this.owner=owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
