package com.me.bmp.server.payload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common Payload Mandatory Elements: Payload Version, Payload Content, Payload
 * UUID, Payload Identifier, Payload Type, Payload Description, Display Name.
 */
public abstract class CommonPayload {

	public static Set<String> groups = new HashSet<String>();
	private JSONObject json = null;

	public CommonPayload() {
		json = new JSONObject();
	}

	/**
	 * Both getters return the same live object, so changes by callers go straight into the
	 * payload.
	 */
	public Object getPayload() {
		return this.json;
	}

	public JSONObject getPayloadJSON() {
		return this.json;
	}

	public String toString() {
		return this.getPayloadJSON().toString();
	}

	public void setPayloadUUID(Long id) throws JSONException {
		// An id of 42 gives "Payload:42", and a null id gives "Payload:null".
		this.getPayloadJSON().put("PayloadUUID", "Payload:" + id);
	}

	public void setPayloadIdentifier(String id) throws JSONException {
		this.getPayloadJSON().put("PayloadIdentifier", id);
	}

	public void setPayloadContent(JSONObject content) throws JSONException {
		// Content is keyed by the value of PayloadType, e.g. under "Configuration". getString
		// throws JSONException if PayloadType has not been set.
		this.getPayloadJSON().put(this.getPayloadJSON().getString("PayloadType"), content);
	}

	/**
	 * Payloads that collect their settings first override this to hand them to
	 * setPayloadContent(JSONObject).
	 */
	public void setPayloadContent() throws JSONException {
		throw new UnsupportedOperationException("payload has no settings of its own");
	}

	/**
	 * @param payloadVersion
	 *            The version of the payload
	 * @param payloadType
	 *            A string or URI that determines the specific payload subclass.
	 *            See each payload subclass for details
	 * @param payloadIdentifier
	 *            A reverse-DNS style identifying string that specifies the
	 *            identity of the payload. The payload type and identifier
	 *            together form the payload's unique, versionless identity
	 * @param payloadDisplayName
	 *            A human-readable name for the payload
	 * @throws JSONException
	 */
	public CommonPayload(String payloadVersion, String payloadType,
			String payloadIdentifier, String payloadDisplayName) throws JSONException {
		// Must run first so that json exists before the fields below are put.
		this();
		String payloadUUID = UUID.randomUUID().toString();

		json.put("PayloadVersion", payloadVersion);
		json.put("PayloadUUID", payloadUUID);
		json.put("PayloadType", payloadType);
		json.put("PayloadIdentifier", payloadIdentifier);
		json.put("PayloadDisplayName", payloadDisplayName);
	}

}
