/*
 * Combines the contexts produced by parallel or repeated sub-chain runs into one message context.
 * A router fills a clone with the collected contexts through addMessageContexts, then runs process
 * on the target context. process replaces the payload according to the merge mode, then copies in
 * the properties and transactions of every collected context. The configured instance serves as a
 * template for clone, which carries the class name over only in JAVA mode.
 */
package com.zalroren.esb.processor.route;

import com.google.common.base.Objects;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.custom.MergeInterface;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.CustomJavaFlowException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.message.MessageProperties;
import com.zalroren.esb.util.enums.MergeStrategy;

import java.util.Vector;

public class MergeAggregation extends Aggregation {
	 /**
     * merge模式
     */
    protected MergeStrategy _mergeMode;
    /**
     * Java Merge类的Class全名
     */
    private String _className;

    /**
     * MessageContext结果集合 
     */
    private Vector<MessageContext> _messageContexts = null;

    /**
     * 构造函数
     */
    public MergeAggregation() {
        _messageContexts = new Vector<MessageContext>();
    }

    /**
     * the merge Mode of Router Result
     * @param mergeMode
     */
    public void setMergeMode(MergeStrategy mergeMode) {
        this._mergeMode = mergeMode;
    }


    public MessageContext process(MessageContext messageContext) throws ResFlowException, ResFlowHandler {
        // With no results the payload is cleared, and properties and transactions are left as they
        // are.
        if (_messageContexts.size() == 0) {
            messageContext.setPayload(null);
            return messageContext;
        }

        switch (_mergeMode) {
            // LAZY keeps none of the payloads but still goes on to merge properties and
            // transactions.
            case LAZY:
                messageContext.setPayload(null);
                break;
            case ARRAY:
                mergePayloadToArray(messageContext);
                break;
            case APPEND:
            	mergePayloadToAppendingString(messageContext);
                break;
            case JAVA:
            	mergePayloadByJavaCode(messageContext);
                break;
            // Modes not listed leave the payload as it was.
            default:
                break;
        }

        // merge properties
        mergeMessageProperties(messageContext);

        // merge transaction
        mergeMessageTransactions(messageContext);

        return messageContext;
    }
	
	public void addMessageContexts(Vector<MessageContext> messageContexts) {
        // The vector is kept by reference, so later changes to it show up in the merge.
        this._messageContexts = messageContexts;
    }
	

	/**
     * @param messageContext
     * @return
     */
    private MessageContext mergePayloadToArray(MessageContext messageContext) {
        int messageCount = _messageContexts.size();

        // 数组
        Object[] payload = new Object[messageCount];

        for (int index = 0; index < _messageContexts.size(); index++) {
            // Example: results with payloads "a", null and "b" give the array {"a", null, "b"}, in
            // result order.
            payload[index] = _messageContexts.get(index).getPayload();
        }

        messageContext.setPayload(payload);

        return messageContext;
    }
    
    private MessageContext mergePayloadToAppendingString(MessageContext messageContext) {
        StringBuffer stringBuffer = new StringBuffer();
        Object payload;
        for (int index = 0; index < _messageContexts.size(); index++) {
        	payload = _messageContexts.get(index).getPayload();
        	
        	// Null payloads are skipped; with payloads "a", null and "b" the new payload is "ab".
        	if (payload != null) {
        		stringBuffer.append(payload.toString());
        	}

        }

        messageContext.setPayload(stringBuffer.toString());
        return messageContext;
    }

	// Java

    /**
     * mergePayloadByJavaCode
     * @param messageContext
     * @return
     * @throws ResFlowException
     */
    private MessageContext mergePayloadByJavaCode(MessageContext messageContext) throws ResFlowException {
    	Class javaClass;
		try {
			javaClass = ESBUtils.loadClass(_className);

		} catch (ClassNotFoundException e) {
			throw new CustomJavaFlowException("Can't find class " + _className, e);
		}

    	
    	Object result = null;
    	
    	try {
    		// A new merger is created for each merge, so the class needs an accessible constructor
    		// with no arguments.
    		Object merger = javaClass.newInstance();
    		
    		// A loaded class that does not implement MergeInterface leaves result null, so the
    		// payload becomes null without an error.
    		if (merger instanceof MergeInterface) {
    			
        		MergeInterface msgMerger = (MergeInterface) merger;
    			
            	result = msgMerger.mergeMessage(_messageContexts);
            	
            	
        	}
    		
        		
    	} catch (Exception e) {
        	throw new CustomJavaFlowException("Customer Java Merger " + _className + " exception.", e);

        }
    	
    	messageContext.setPayload(result);
        return messageContext;
    }

    
	@Override
    public String toString() {
        return Objects.toStringHelper(this)
        		.add("_mergeMode", _mergeMode )
				.add("_name", _name)
				.add("_id", _id)
				.toString();

    }
	
    /**
	 * Sets _className
	 *
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		_className = className;
	}



    /**
     * merge message properties
     * @param messageContext
     */
    private void mergeMessageProperties(MessageContext messageContext) {

        // Properties are copied result by result in list order, so a name present in several
        // results is set once for each result, with the last result's value set last.
        for (MessageContext resultMsg : _messageContexts) {
            MessageProperties properties = resultMsg.getProperties();
            String[] propertyList = properties.getPropertiesList();
            for (int index = 0; index < propertyList.length; index++) {

                messageContext.setProperty(propertyList[index], resultMsg.getProperty(propertyList[index]));
            }
        }

    }

    /**
     * merge message transaction
     * @param messageContext
     */
    private void mergeMessageTransactions(MessageContext messageContext) {

        for (MessageContext resultMsg : _messageContexts) {
            // putAll goes into the target's transaction map, so for a key present in several
            // results the last result's entry remains.
            messageContext.getAllTransaction().putAll(resultMsg.getAllTransaction());
        }

    }
    
    
    
    @Override
    public MergeAggregation clone() {
        // A fresh instance with an empty result list, so collected contexts are never shared
        // between clones; id, name, mode and isMerged are carried over.
        MergeAggregation mergeAggregation = new MergeAggregation();
        mergeAggregation.setId(getId());
        mergeAggregation.setName(getName());
        mergeAggregation.setMergeMode(_mergeMode);
        mergeAggregation.isMerged = this.isMerged;
        
        // Example: a clone of a JAVA template keeps the merger class name, while a clone of an
        // ARRAY template leaves it null.
        switch (_mergeMode) {
	        case JAVA:
	        	mergeAggregation.setClassName(_className);
	            break;
	        default:
	            break;
        }
        
        return mergeAggregation;

    }

}
