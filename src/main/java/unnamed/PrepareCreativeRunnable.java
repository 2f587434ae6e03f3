/*
 * Runs on the download executor. It makes sure the campaign zip is present, unzips it into the
 * campaign's html folder and, only if that succeeds, asks the owner to show the dialog.
 */
package unnamed;

import as.leap.MarketingMessage;
import as.leap.utils.FileHandle;

class PrepareCreativeRunnable implements Runnable {
    final CampaignMessageHandler owner;
    final MarketingMessage message;

    PrepareCreativeRunnable(CampaignMessageHandler owner, MarketingMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        boolean fileExists = owner.downloadMessageIfNeeded(message);
        if (!fileExists) {
            return;
        }
        FileHandle zip = owner.zipDirFor(message);
        FileHandle html = owner.htmlDirFor(message);
        boolean success = CampaignMessageHandler.unzip(zip, html);
        if (success) {
            // The dialog loads index.html from the root of the extracted folder.
            message.setHtmlPath(html.getFile().getAbsolutePath() + "/index.html");
            owner.showDialog(message);
        }
    }
}
