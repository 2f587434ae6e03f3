package as.leap;

import as.leap.callback.SendEmailCallback;

import unnamed.EmailRequest;

public final class LASEmailManager {
	private LASEmailManager() {
		// do nothing
	}

	/**
	 * 基于LASEmail设定的内容发送邮件
	 * 
	 * @param email
	 *            邮件内容
	 * @param callback
	 *            回调参数
	 */
	public static void sendEmailByProviderInBackground(LASEmail email, final SendEmailCallback callback) {
		// The email is turned into a request and executed with the given callback. This class
		// keeps no state.
		EmailRequest request = new EmailRequest(email);
		request.execute(callback);
	}
}
