/*
 * A request model holding a single id. It counts as valid only once the id is set, and the Castor
 * Marshaller writes it as XML.
 */
package example;

import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

import com.zalroren.soa.message.castormodels.common.CastorModelInterface;

/**
 * A caller's request model.
 */
public class OrderRequest implements CastorModelInterface, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public OrderRequest() {
	}

	public OrderRequest(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Only null counts as missing; an empty id string still passes.
	 */
	public boolean isValid() {
		return id != null;
	}

	public void marshal(Writer writer) throws MarshalException, ValidationException {
		Marshaller.marshal(this, writer);
	}

	/**
	 * Shares its rule with isValid, so both always agree on what a valid request is.
	 */
	public void validate() throws ValidationException {
		if (!isValid()) {
			throw new ValidationException("no id");
		}
	}
}
