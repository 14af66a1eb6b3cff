package com.zalroren.esb.parser.utils;

import com.google.common.collect.Maps;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.common.Buildable;
import com.zalroren.esb.common.Transaction;
import com.zalroren.esb.common.Transactional;
import com.zalroren.esb.common.WithNamespaces;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.executor.FlowExecutor;
import com.zalroren.esb.executor.policy.ExecutorPolicyBuilder;
import com.zalroren.esb.flow.DefaultFlowConstruct;
import com.zalroren.esb.flow.Flow;
import com.zalroren.esb.flow.SubFlowConstruct;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.processor.common.DefaultMessageProcessorChain;
import com.zalroren.esb.processor.common.MessageProcessorChain;
import com.zalroren.esb.processor.route.Aggregation;
import com.zalroren.esb.processor.route.MessageRouter;
import com.zalroren.esb.protocol.listener.Listener;
import com.zalroren.esb.util.enums.MessageExchangePattern;
import com.zalroren.esb.util.enums.TransactionScope;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamReader;

/*
 * This fetchFlow will save the flow messageProcessor information which is defined
 * in flow XML. 
 */
public class ParsingFlowContainer {
  private String _flowName;
  /**
   * Set on the flow in factoryBlindFlow; the unit is not fixed by this class.
   */
  private long _timeout = 180; // default timeout
  
  private ParsingProtocolInContainer _protocolInContainer = null;
  protected Map<String, MessageProcessorChain> _processorChains;
  protected Map<String, MessageProcessor> _messageProcessorMap;
  protected Map<MessageProcessor,String> _targetMap;
  protected Map<MessageProcessor, ArrayList<String>> _routerMap;
  private ExecutorPolicyBuilder _executorPolicyBuilder;

  private String _firstProcessorId;

  private boolean _subFlow = false;

  protected ParsingFlowContainer(String flowName) {
    _flowName = flowName;
    _processorChains = Maps.newHashMap();
    _messageProcessorMap = Maps.newHashMap();
    _targetMap = Maps.newHashMap();
    // Keyed by router identity; each list keeps branch target ids in the order buildBranch was
    // called, and branches are walked in that order.
    _routerMap = Maps.newHashMapWithExpectedSize(16);
    
    _executorPolicyBuilder = ExecutorPolicyBuilder.createPolicy();
  }

  public void setTimeout(long timeout) {
    _timeout = timeout;
  }

  public void setSubFlow(boolean subFlow) {
    _subFlow = subFlow;
  }

  public void putProtocolIn(XMLStreamReader reader, ParsingProtocolInContainer protocolIn) throws ParseDefinitionFlowException {
    _protocolInContainer = protocolIn;
    String Id = ParseUtil.simpleGetAttribute(reader, ParseUtil.ATTRIBUTE_ID);
    protocolIn.setID(Id);

    // Entry point of the main chain walk in factoryBlindFlow.
    _firstProcessorId = ParseUtil.simpleGetAttribute(reader, ParseUtil.ATTRIBUTE_TARGET);
  }

  public void putMessageProcessor(XMLStreamReader reader, MessageProcessor processor) throws ParseDefinitionFlowException {
    String Id = ParseUtil.simpleGetAttribute(reader, ParseUtil.ATTRIBUTE_ID);
    String targetId = ParseUtil.simpleGetAttribute(reader, ParseUtil.ATTRIBUTE_TARGET);
    String name = ParseUtil.simpleGetAttribute(reader, ParseUtil.ATTRIBUTE_NAME);
    processor.setId(Id);
    processor.setName(name);

    // A repeated id replaces the earlier processor in the id map; the earlier one stays in the
    // target map.
    _messageProcessorMap.put(Id, processor);
    _targetMap.put(processor, targetId);
    
    // Built at registration time, before namespace expressions are completed during the chain
    // walk.
    if (processor instanceof Buildable) {
      ((Buildable) processor).build();
    }
  }

  /*
   * This method is the last step for building a flow.
   */
  public Flow fetchFlow() throws ParseDefinitionFlowException {
    if (null == _protocolInContainer) {
      if (!_subFlow) {
        throw new ParseDefinitionFlowException("The flow doesn't have Inbound endpoint.");
      }
      // A sub flow starts at the processor that no other processor or branch targets.
      SubFlowConstruct subFlow = new SubFlowConstruct();
      subFlow.setFlowName(_flowName);
      Set<String> targeted = new HashSet<String>(_targetMap.values());
      for (ArrayList<String> branches : _routerMap.values()) {
        targeted.addAll(branches);
      }
      _firstProcessorId = ParseUtil.END_OF_FLOW_ID;
      for (String id : _messageProcessorMap.keySet()) {
        if (!targeted.contains(id)) {
          _firstProcessorId = id;
        }
      }
      return factoryBlindFlow(subFlow);
    }
    DefaultFlowConstruct flow = new DefaultFlowConstruct();
    flow.setFlowName(_flowName);
    flow.setInboundEndPoint(_protocolInContainer.fetchMessageReceiver());
    Listener listener = _protocolInContainer.fetchListener();
    flow.setListener(listener);
    if (MessageExchangePattern.REQUEST_RESPONSE == _protocolInContainer._messageExchangePattern) {
      flow.setOutboundEndPoint(listener);
    }
    
    // The executor is built after the walk, because the walk registers transactions on the policy
    // builder. factoryBlindFlow may return null; the executor is still set on the local flow.
    Flow finalFlow = factoryBlindFlow(flow);
    FlowExecutor executor = new FlowExecutor(_executorPolicyBuilder.build());
    flow.setExecutor(executor);
    
    return finalFlow;

  }

  /*
   * Message flow consists of a main chain and multi-branch processor chain; they
   * are identified by router.
   */
  public void buildBranch(String targetId, MessageProcessor processor) {
    // Build a processor chain.
    DefaultMessageProcessorChain messageProcessorChain = new DefaultMessageProcessorChain(targetId);
    // The chain is keyed by the branch's first processor id, and a branch with the same target
    // replaces the earlier one.
    _processorChains.put(targetId, messageProcessorChain);

    ArrayList<String> list = _routerMap.get(processor);
    if (null == list) {
      list = new ArrayList<String>();
      _routerMap.put(processor, list);
    }
    list.add(targetId);
  }

  private Flow factoryBlindFlow(Flow flow) {
    DefaultMessageProcessorChain mainMessageProcessorChain = new DefaultMessageProcessorChain(flow);
    String currentId = _firstProcessorId;
    // Example: the protocol target is A, A targets B, and B targets "null"; the chain becomes A
    // then B. A missing id makes the whole result null.
    while (!ParseUtil.END_OF_FLOW_ID.equals(currentId)) {
      MessageProcessor processor = _messageProcessorMap.get(currentId);
      if (null == processor) {
        ESBUtils.logError("Can't find model for Id " + currentId);
        return null;
      }
     
      //complete namespace expression
      if (processor instanceof WithNamespaces) {
        ((WithNamespaces) processor).completeExpressions();
      }
      
      if (processor instanceof MessageRouter) {
        MessageRouter router = (MessageRouter) processor;
        router.setFlow(flow);
      }
      
      // An aggregation is never put into the main chain; the walk jumps to its target.
      if (processor instanceof Aggregation) {
        //Reach the end of processor's parents.
        currentId = _targetMap.get(processor);
        continue;
      }
      
      //process Transaction
      if (processor instanceof Transactional) {
        Transaction transaction = ((Transactional) processor).getTransaction();
        TransactionScope scope = ((Transactional) processor).scope();
        if (scope.equals(TransactionScope.SINGLE)) {
          _executorPolicyBuilder.registerTransaction(processor.getId(), transaction);
        } else if (scope.equals(TransactionScope.FLOW)) {
          _executorPolicyBuilder.registerTransaction(transaction);
        }
      }
      mainMessageProcessorChain.putMessageProcessorIntoChain(processor);

      // If the router's target is still the default id after branch merging, it is rewritten to
      // "null", which ends the walk.
      currentId = _targetMap.get(processor);
      // if the target is a router, branches has to be merged into the
      // mainMessageProcessorChain.
      if (!ParseUtil.ROUTER_NEXT_DEFAULT_ID.equals(currentId)) {
        continue;
      }

      ArrayList<String> list = _routerMap.get(processor);
      if (list == null) { // tail of the chain and "null" shall be assigned.
        break;
      }
      // handle branches
      for (String chainNameString : list) {
        MessageProcessorChain processorChain = _processorChains.get(chainNameString);
        String targetId;
        try {
         // Any branch failure discards the whole flow.
         targetId = parseMessageProcessorChain(flow, chainNameString, processorChain);
        } catch (ResFlowException e) {
          e.printStackTrace();
          return null;
        }
        
        if (!ParseUtil.END_OF_FLOW_ID.equals(targetId)) {
          //targetId refers to aggregation on return nest route
          mergeRouter(processor, targetId);
        }
      }
      
      // Reread because mergeRouter may have changed this processor's target.
      currentId = _targetMap.get(processor);
      //flow has to be ended. This can lead some standby sub-flow, such as some aggregation
      //is air.
      if (ParseUtil.ROUTER_NEXT_DEFAULT_ID.equals(currentId)) {
        _targetMap.put(processor, ParseUtil.END_OF_FLOW_ID);
        currentId = ParseUtil.END_OF_FLOW_ID;
      }
    }
    //Expose the main chain and processor structure to the flow.
    flow.setFlowMainchain(mainMessageProcessorChain);
    flow.setProcessors(_messageProcessorMap);
    flow.setTimeout(_timeout);
    
    return flow;
  }

  /*
   * This method will return the targeted aggregation id.
   */
  private String parseMessageProcessorChain(Flow flow, String chainName,
      MessageProcessorChain messageProcessorChain) throws ResFlowException {
    String currentId = chainName; 
    // chain has to refer to processor,not Aggregation.
    MessageProcessor chainFirstProcessor = _messageProcessorMap.get(currentId);
    // The first processor of a branch must not be an aggregation, because reaching one means the
    // branch has ended.
    if (chainFirstProcessor instanceof Aggregation) {
      throw new ParseDefinitionFlowException("Router can't be linked directly to aggregation.");
    }
    
    MessageProcessor processor;
    MessageProcessorChain chain = messageProcessorChain;
    //because at the first time, message processor chain is created by the root caller.
    
    while (!ParseUtil.END_OF_FLOW_ID.equals(currentId)) {
      processor = _messageProcessorMap.get(currentId);

      if (null == processor) {
        ESBUtils.logError("Can't find model for Id " + currentId);
        // A missing id fails the branch, and with it the flow.
        throw new ParseDefinitionFlowException("Can't find model for Id " + currentId);
      }
     
      //complete namespace expression
      if (processor instanceof WithNamespaces) {
        ((WithNamespaces) processor).completeExpressions();
      }
      
      if (processor instanceof MessageRouter) {
        MessageRouter router = (MessageRouter) processor;
        router.setFlow(flow);
      }

      // it reach the end, the chain shall be saved as branch.
      if (processor instanceof Aggregation) {
        //Save chain into flow as special-identity: associated the rootId with chain.
        flow.putProcessorChain(chainName, messageProcessorChain);
        // The aggregation id is returned so the caller can merge the router into it.
        return currentId;
      }
      
      //process Transaction
      if (processor instanceof Transactional) {
        Transaction transaction = ((Transactional) processor).getTransaction();
        TransactionScope scope = ((Transactional) processor).scope();
        if (scope.equals(TransactionScope.SINGLE)) {
          _executorPolicyBuilder.registerTransaction(processor.getId(), transaction);
        } else if (scope.equals(TransactionScope.FLOW)) {
          _executorPolicyBuilder.registerTransaction(transaction);
        }
      }
      
      chain.putMessageProcessorIntoChain(processor);

      currentId = _targetMap.get(processor);
      // if the target is a router, branches has to be merged into the
      // chain.
      if (!ParseUtil.ROUTER_NEXT_DEFAULT_ID.equals(currentId)) {
        continue;
      }

      ArrayList<String> list = _routerMap.get(processor);
      if (list == null) { // tail of the chain and "null" shall be assigned.
        break;
      }
      // handle branches of the router
      for (String chainNameString : list) {
        MessageProcessorChain processorChain = _processorChains.get(chainNameString);
        String targetId = parseMessageProcessorChain(flow, chainNameString, processorChain);
        if (!ParseUtil.END_OF_FLOW_ID.equals(targetId)) {
          //targetId refers to aggregation on return nest route
          mergeRouter(processor, targetId);
        }
      }
      
      currentId = _targetMap.get(processor);
      //flow has to be ended. This can lead some standby sub-flow, such as some aggregation
      //is air.
      if (ParseUtil.ROUTER_NEXT_DEFAULT_ID.equals(currentId)) {
        _targetMap.put(processor, ParseUtil.END_OF_FLOW_ID);
        currentId = ParseUtil.END_OF_FLOW_ID;
        continue;
      }
      // After a nested router merges, its aggregation is skipped and the walk jumps straight to
      // the aggregation's target. A missing id gives a null processor, which is added to the
      // chain.
      processor = _messageProcessorMap.get(currentId);
      if (!(processor instanceof Aggregation)) {
        chain.putMessageProcessorIntoChain(processor);
      }
      currentId = _targetMap.get(processor);
    }
    //Save the branch chain into the flow.
    flow.putProcessorChain(chainName, messageProcessorChain);
    return ParseUtil.END_OF_FLOW_ID;
  }
  
  /*
   * put targetId into the targeting router
   */
  private MessageProcessor mergeRouter(MessageProcessor processor, String aggregationId) {
    // Non-router processors are returned unchanged and nothing is merged.
    if (processor instanceof MessageRouter) {
      MessageRouter router = (MessageRouter) processor ;
      _targetMap.put(router, aggregationId);
      
      //register aggregation
      Aggregation aggregation = (Aggregation) _messageProcessorMap.get(aggregationId);
      router.registryAggregation(aggregation);
      //inform aggregation router is coming to merge
      aggregation.mergeToRouter();
      return router;
    }
    return processor;
  }
}
