/*
 * Holds the template name, locale, sender, recipients and the three maps of template variables for
 * an email sent through a provider, and toJson turns them into the request body. The body has
 * appId from LASConfig, templateName, an optional locale, and a provider object. The provider
 * object carries from, a to array, and the subject, text and HTML argument maps serialized with
 * NoLasObjectJsonEncoder. Each JSONException is rethrown through
 * LASExceptionHandler.encodeJsonError, tagged with the failing field.
 */
package as.leap;

import android.text.TextUtils;

import as.leap.exception.LASExceptionHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonSerializer;
import unnamed.NoLasObjectJsonEncoder;

/**
 * 
 * <h1>设置邮件</h1>
 * 
 * <ul>
 * <li>LASEmail不是LASObject</li>
 * </ul>
 * 
 * <h1>示例</h1>
 * 
 * <pre>
 * LASEmail email = new LASEmail();
 * email.setTemplateName(&quot;greetings&quot;);
 * email.setFrom(fromAddress);
 * email.addTo(toAddress);
 * email.putSubjectArgs(&quot;year&quot;, &quot;2016&quot;);
 * email.putTextArgs(&quot;name&quot;, userName);
 * email.putHtmlArgs(&quot;name&quot;, userName);
 * 
 * LASEmailManager.sendEmailByProviderInBackground(email, callback);
 * </pre>
 */

public class LASEmail {
	// 模板名称
	private String templateName;
	// 本地化
	private String locale;
	// 发送者邮箱
	private String from;
	// 接收者邮箱
	private Set<String> toSet;
	// 标题中自定义变量
	private Map<String, Object> subjectArgs;
	// 文本正文中自定义变量
	private Map<String, Object> textArgs;
	// HTML正文中自定义变量
	private Map<String, Object> htmlArgs;

	/**
	 * Collections start empty rather than null, so addTo and the put methods work at once and
	 * toJson can iterate without checks.
	 */
	public LASEmail() {
		toSet = new HashSet<String>();
		subjectArgs = new HashMap<String, Object>();
		textArgs = new HashMap<String, Object>();
		htmlArgs = new HashMap<String, Object>();
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("appId", LASConfig.getApplicationId());
		} catch (JSONException e) {
			// toJson declares no checked exception, so what encodeJsonError returns is unchecked
			// and reaches the caller directly.
			throw LASExceptionHandler.encodeJsonError("appId", e);
		}
		try {
			// org.json removes the key when the value is null, so an unset template name leaves
			// templateName out of the body.
			json.put("templateName", templateName);
		} catch (JSONException e) {
			throw LASExceptionHandler.encodeJsonError("templateName", e);
		}
		// Locale is sent only when it is neither null nor empty.
		if (!TextUtils.isEmpty(locale)) {
			try {
				json.put("locale", locale);
			} catch (JSONException e) {
				throw LASExceptionHandler.encodeJsonError("locale", e);
			}
		}
		JSONObject providerJson = new JSONObject();
		try {
			providerJson.put("from", from);
		} catch (JSONException e) {
			throw LASExceptionHandler.encodeJsonError("from", e);
		}
		try {
			JSONArray jsArray = new JSONArray();
			// One array entry per distinct address, in the set's iteration order.
			for (String item : toSet) {
				jsArray.put(item);
			}
			providerJson.put("to", jsArray);
		} catch (JSONException e) {
			throw LASExceptionHandler.encodeJsonError("to", e);
		}
		if (!TextUtils.isEmpty("subjectArgs")) {
			try {
				providerJson.put("subjectArgs",
						JsonSerializer.serialize(subjectArgs, NoLasObjectJsonEncoder.getInstance()));
			} catch (JSONException e) {
				throw LASExceptionHandler.encodeJsonError("subjectArgs", e);
			}
		}
		if (!TextUtils.isEmpty("textArgs")) {
			try {
				providerJson.put("textArgs",
						JsonSerializer.serialize(textArgs, NoLasObjectJsonEncoder.getInstance()));
			} catch (JSONException e) {
				throw LASExceptionHandler.encodeJsonError("textArgs", e);
			}
		}
		if (!TextUtils.isEmpty("htmlArgs")) {
			try {
				providerJson.put("htmlArgs",
						JsonSerializer.serialize(htmlArgs, NoLasObjectJsonEncoder.getInstance()));
			} catch (JSONException e) {
				throw LASExceptionHandler.encodeJsonError("htmlArgs", e);
			}
		}
		try {
			json.put("provider", providerJson);
		} catch (JSONException e) {
			throw LASExceptionHandler.encodeJsonError("provider", e);
		}
		return json;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * Getters return the live collections, so changes made through them show up in the next
	 * toJson.
	 */
	public Set<String> getToSet() {
		return toSet;
	}

	/**
	 * Replaces the set; later addTo calls go into the set passed here.
	 */
	public void setToSet(Set<String> toSet) {
		this.toSet = toSet;
	}

	public void addTo(String address) {
		this.toSet.add(address);
	}

	public Map<String, Object> getSubjectArgs() {
		return subjectArgs;
	}

	public void setSubjectArgs(Map<String, Object> subjectArgs) {
		this.subjectArgs = subjectArgs;
	}

	public void putSubjectArgs(String name, Object arg) {
		this.subjectArgs.put(name, arg);
	}

	public Map<String, Object> getTextArgs() {
		return textArgs;
	}

	public void setTextArgs(Map<String, Object> textArgs) {
		this.textArgs = textArgs;
	}

	public void putTextArgs(String name, Object arg) {
		this.textArgs.put(name, arg);
	}

	public Map<String, Object> getHtmlArgs() {
		return htmlArgs;
	}

	public void setHtmlArgs(Map<String, Object> htmlArgs) {
		this.htmlArgs = htmlArgs;
	}

	public void putHtmlArgs(String name, Object arg) {
		this.htmlArgs.put(name, arg);
	}
}
