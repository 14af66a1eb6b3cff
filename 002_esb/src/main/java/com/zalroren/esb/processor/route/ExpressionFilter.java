/*
 * Matches a message when its Darnassian expression verifies against the message context, and
 * counts any exception during verification as no match.
 */
package com.zalroren.esb.processor.route;

import com.zalroren.esb.darnassian.Darnassian;
import com.zalroren.esb.darnassian.flagstone.ElvishFlagstone;
import com.zalroren.esb.message.MessageContext;

public class ExpressionFilter implements RouteFilter{
	
	private Darnassian _expression;
	
	public Darnassian getFilter(){
		return _expression;
	}
	
	public void setFilter(String filter){
		_expression = new Darnassian(filter);
	}
	
	/**
	 * Sets the filter expression and reads it with the given flagstone.
	 * 			
	 * @param filter
	 * @param flagstone
	 */
	public void setFilter(String filter, ElvishFlagstone flagstone){
		setFilter(filter);
		// setFilter replaces the expression first, so the flagstone is read into the new
		// expression.
		_expression.read(flagstone);
	}

	@Override
	public boolean filteMessage(MessageContext messageContext) {
		try{
			return _expression.verify(messageContext);
			
		}catch(Exception ex){
			// A failing evaluation counts as no match, so ChoiceRouter moves on to the next filter
			// or to the default.
			return false;
			
		}
	}
	
	@Override
	public boolean equals(Object object){
		if (this == object) {
            return true;
        }
		
		if(object instanceof ExpressionFilter){
			ExpressionFilter filter = (ExpressionFilter)object;
			
			// Filters compare equal by their expression alone.
			if( _expression.equals(filter._expression)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * 返回 : _expression.toString
	 * 
	 * @return
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return _expression.toString() ;
	}

}
