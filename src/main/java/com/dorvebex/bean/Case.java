/*
 * Holds one case as a flat set of string fields: identifier, status, type, byreportPersonName and
 * record contents, plus the flow it belongs to and the current and next step of its log. Each
 * accessor only stores or returns its field, with no checks. Null or empty values therefore pass
 * through unchanged, and a field read before its setter runs returns null. Implementing
 * Serializable lets Java serialization write instances out, which needs every field type to be
 * serializable, and String is.
 */
package com.dorvebex.bean;

import java.io.Serializable;

public class Case implements Serializable
{
                    private String type;
                    private String byreportPersonName;
                    private String recordContents;
                    
    private String unid;
    private String status;    	   
    public void setUnid(String unid)
    {
    	this.unid = unid;
    }
    public String getUnid()
    {
    	return this.unid;
    }
    
   
    public void setStatus(String status)
    {
    	this.status = status;
    }
    public String getStatus()
    {
    	return this.status;
    }
    public void setType(String type)
    {
    	this.type = type;
    }
    public String getType()
    {
    	return this.type;
    }
    
    
    public void setByreportPersonName(String byreportPersonName)
    {
    	this.byreportPersonName = byreportPersonName;
    }
    public String getByreportPersonName()
    {
    	return this.byreportPersonName;
    }
    
    public void setRecordContents(String recordContents)
    {
    	this.recordContents = recordContents;
    }
    public String getRecordContents()
    {
    	return this.recordContents;
    }
    
    
    
   
    
    /**
     * Flow and log-step values come in ID and name pairs. Nothing here keeps a pair consistent, so
     * setting an ID leaves its name as it was and callers must set both.
     */
    private String flowID;
    private String flowName;
    private String logStepID;
    private String logStepName;
    private String logNextStepID;
    private String logNextStepName;
    
    public void setFlowID(String flowID)
    {
    	this.flowID = flowID;
    }
    public String getFlowID()
    {
    	return this.flowID;
    }
    public void setFlowName(String flowName)
    {
    	this.flowName = flowName;
    }
    public String getFlowName()
    {
    	return this.flowName;
    }
    
    
    public String getLogStepID() {
		return logStepID;
	}
	public void setLogStepID(String logStepID) {
		this.logStepID = logStepID;
	}
	public String getLogStepName() {
		return logStepName;
	}
	public void setLogStepName(String logStepName) {
		this.logStepName = logStepName;
	}
	public String getLogNextStepID() {
		return logNextStepID;
	}
	public void setLogNextStepID(String logNextStepID) {
		this.logNextStepID = logNextStepID;
	}
	public String getLogNextStepName() {
		return logNextStepName;
	}
	public void setLogNextStepName(String logNextStepName) {
		this.logNextStepName = logNextStepName;
	}
	

	
    
    
}
