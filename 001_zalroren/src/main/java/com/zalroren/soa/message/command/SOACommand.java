/*
 * Turns a model into an SOA message and hands it to a subclass's dispatch for sending. The message
 * is obtained from SOAFactory by message type and by the processor's requester id. A SOAPModel is
 * attached whole to a SOAPMessage. Any other model becomes a string payload, either Castor XML or
 * Base64 of Java serialization, chosen by the Business Domain PayloadType setting. Castor
 * validation and marshal failures are turned into SOAException; deserializePayload is the reverse
 * path that subclasses use to read an Object payload back.
 */
package com.zalroren.soa.message.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.soa.message.SOAException;
import com.zalroren.soa.message.SOAFactory;
import com.zalroren.soa.message.SOAMessage;
import com.zalroren.soa.message.SOAPMessage;
import com.zalroren.soa.message.castormodels.base.SoaResponsePayloadType;
import com.zalroren.soa.message.castormodels.common.CastorModelInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import org.castor.core.util.Base64Decoder;
import org.castor.core.util.Base64Encoder;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public abstract class SOACommand implements Command {
	private String messageType;
	private CastorModelInterface castorModel;
	
	public SOACommand(String messageType, CastorModelInterface castorModel){
		this.setMessageType(messageType);
		this.setCastorModel(castorModel);
	}
	
	/**
	 * The processor must be a SOACommandProcessor, because its requester id is read through a
	 * cast; any other CommandProcessor causes ClassCastException.
	 */
	public Command execute(CommandProcessor processor) throws SOAException{
		MarshalException mex=null;
		ValidationException vex=null;
		Command command=null;
		
		try{
			StringWriter sw=new StringWriter();
			
			// A SOAPModel skips marshalling; the factory must return a SOAPMessage for this
			// message type, or the cast below fails.
			if(this.getCastorModel() instanceof SOAPModel){
				SOAPModel model = (SOAPModel)this.getCastorModel();
				SOAPMessage msg = (SOAPMessage)
				SOAFactory.getInstance().getSOAMessage(
						this.getMessageType(),
						((SOACommandProcessor)processor).getRequesterId()
						);				
				msg.setSoapModel(model);
				command=dispatch(msg);
			}else{			
			  String marshalledString="";
			  // The setting defaults to "Xml". Only "Object", in any case, selects Java
			  // serialization; every other value uses Castor marshal.
			  if("Object".equalsIgnoreCase(ResSystem.getConfig().getProperty("Business Domain", "PayloadType", "Xml"))){
			      marshalledString = serializeModel(this.getCastorModel());
			  }else{
				  this.getCastorModel().marshal(sw);
				  marshalledString = sw.getBuffer().toString();
			  }

			SOAMessage msg = SOAFactory.getInstance().getSOAMessage(
					this.getMessageType(),
					((SOACommandProcessor)processor).getRequesterId()
					);
			msg.setPayload(marshalledString);
			command=dispatch(msg);
			}
		}catch (ValidationException ex){
			// Caught exceptions are only recorded here and converted below; a SOAException from
			// dispatch or serializeModel passes through unchanged.
			vex=ex;
		}
		catch (MarshalException ex){
			mex=ex;
		}	
				
		if (vex!=null){
			throw SOAException.forValidationError(
					vex.getMessage());
		}
		
		if (mex!=null){
			throw SOAException.forMarshalError(
					mex.getMessage());
		}
		return command;
	}
	
	private CastorModelInterface getCastorModel() {
		return castorModel;
	}	
	
	private String getMessageType() {
		return messageType;
	}

	protected abstract Command dispatch(SOAMessage msg) throws SOAException, ValidationException, MarshalException;
	
	private void setCastorModel(CastorModelInterface castorModel) {
	    this.castorModel = castorModel;
	}

	private void setMessageType(String messageType) {
	    this.messageType = messageType;
	}
	
    protected String serializeModel(CastorModelInterface model) throws SOAException
    {
        String payload = "";
        try
        {
            /*
             * Serialize the object into bytes, then perform Base64 encoding and
             * set it to the payload.
             */
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            // The model and everything it refers to must be Serializable; otherwise the resulting
            // NotSerializableException, an IOException, becomes a marshal error.
            oos.writeObject(model);

            // Base64 output is ASCII, so decoding it with the default charset keeps it unchanged.
            payload = new String(Base64Encoder.encode(baos
                    .toByteArray()));
        }
        catch (IOException e){
        	throw SOAException.forMarshalError(e.getMessage());
        }
    	return payload;
    }

    protected SoaResponsePayloadType deserializePayload(String payload) throws SOAException
    {
    	SoaResponsePayloadType resPayload = null;
        try
        {
            /*
             * Perform Base64 decoding to the payload, then deserialize it into
             * an object.
             */
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64Decoder
                    .decode(payload));
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Only response payload classes and the classes of their packages, the payload models
            // and plain JDK values are read.
            final Set<String> modelPackages = new HashSet<String>();
            ois.setObjectInputFilter(info -> {
                Class<?> type = info.serialClass();
                // Arrays are judged by their element type, so String[][] is checked as String.
                while (type != null && type.isArray())
                    type = type.getComponentType();
                // Seeing a response payload class adds its package to the set, so later classes
                // from that package pass; the set lives only for this call.
                if (type != null && SoaResponsePayloadType.class.isAssignableFrom(type))
                    modelPackages.add(type.getPackageName());
                // type is null when the filter checks limits such as depth or reference counts
                // rather than a class, and those cases are left undecided. For example,
                // java.util.ArrayList matches the pattern and is left undecided, which lets it
                // through. java.io.File matches nothing and is rejected, so readObject throws
                // InvalidClassException, which arrives below as an IOException marshal error.
                return type == null || type.isPrimitive() || modelPackages.contains(type.getPackageName())
                        || type.getName().matches("(com\\.zalroren\\.soa\\.message\\.castormodels|java\\.(lang|util|math|time))\\..*")
                        ? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED;
            });
            // A top-level object that passes the filter but is not a SoaResponsePayloadType fails
            // this cast with ClassCastException, which is not converted.
            resPayload = (SoaResponsePayloadType) (ois.readObject());
        }
        catch (IOException e){
        	throw SOAException.forMarshalError(e.getMessage());
        }
        catch (ClassNotFoundException e){
        	// A class that cannot be found locally is reported as a bad-payload error rather than
        	// a marshal error.
        	throw SOAException.forBadPayloadError(e.getMessage());
        }
    	return resPayload;
    }	
}
