/*
 * A response model that adds one id to the SOA response payload base type.
 */
package example;

import com.zalroren.soa.message.castormodels.base.SoaResponsePayloadType;

/**
 * A caller's response model.
 */
public class OrderReply extends SoaResponsePayloadType {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
