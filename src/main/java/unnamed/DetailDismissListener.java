/*
 * Click handler for the new-message alert in the question detail view; whichever button is
 * pressed, the dialog is dismissed.
 */
package unnamed;

import android.content.DialogInterface;

class DetailDismissListener implements DialogInterface.OnClickListener{

    final DetailMessageCallback owner;

    DetailDismissListener(DetailMessageCallback owner){
        this.owner=owner;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
