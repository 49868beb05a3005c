/*
 * Models a nested case-detail result: an int status, a message and one payload. The payload holds
 * an identifier and four grouped parts: base record information, the reporting person, the
 * byReportPerson part and the handling result. Each nested class is static, so it can be built on
 * its own without an enclosing instance, and its setters can be called in any order. Every value
 * except status is a string, and nothing is validated, parsed or defaulted. A missing part stays
 * null, so a caller reading a deep field such as the record document number must null-check each
 * level first.
 */
package com.dorvebex.bean;

public class CaseDetaiData
{
	/**
	 * Primitive int, so an unset status reads as 0 rather than null; an unset status cannot be
	 * told apart from one explicitly set to 0.
	 */
	private int status;
	private String msg;
	/**
	 * The field and its type share the name data. Java resolves the name as the type in
	 * declarations and as the field in expressions, so both forms compile side by side.
	 */
	private data data;
	
	public void setStatus(int status)
	{
		this.status = status;
	}
	public int getStatus()
	{
		return this.status;
	}
	public void setMsg(String msg)
	{
		this.msg = msg;
	}
	public String getMsg()
	{
		return this.msg;
	}
	
	
	
	/**
	 * Returns the very payload object that was set, so changes made through the returned reference
	 * show up in this result too.
	 */
	public data getData() {
		return data;
	}
	public void setData(data data) {
		this.data = data;
	}



	/**
	 * Groups the four parts under one identifier; each part reference is null until its setter is
	 * called.
	 */
	public static class data
	{
		private String unid;
		private baseInfo baseInfo;
		private reportPerson reportPerson;
		private byReportPerson byReportPerson;
		private handleResult handleResult;
		public void setUnid(String unid)
		{
			this.unid = unid;
		}
		public String getUnid()
		{
			return this.unid;
		}
		
		public void setBaseInfo(baseInfo baseInfo)
		{
			this.baseInfo = baseInfo;
		}
		public baseInfo getBaseInfo()
		{
			return this.baseInfo;
		}
		
		public void setReportPerson(reportPerson reportPerson)
		{
			this.reportPerson = reportPerson;
		}
		public reportPerson getReportPerson()
		{
			return this.reportPerson;
		}
		
		
		public void setByReportPerson(byReportPerson byReportPerson)
		{
			this.byReportPerson = byReportPerson;
		}
		public byReportPerson getByReportPerson()
		{
			return this.byReportPerson;
		}
		
		public void setHandleResult(handleResult handleResult)
		{
			this.handleResult = handleResult;
		}
		public handleResult getHandleResult()
		{
			return this.handleResult;
		}
		
		
		
		
		/**
		 * Base record facts, kept as raw strings. The receive time is never parsed, so its format
		 * is whatever the setter was given. Comparing two such times as strings orders them
		 * correctly only when both use the same fixed-width layout.
		 */
		public static class baseInfo
		{
			private String recordDocNo;
			private String recordViewNo;
			private String recordBelongtoAreaName;
			/**
			 * Area name and area code are separate fields with no link between them, so setting
			 * one leaves the other unchanged.
			 */
			private String recordBelongtoAreaCode;
			private String recordCurrentHandleDept;
			
			private String handleUserName;
			private String recordReceiveType;
			private String recordChannel;
			
			private String recordComments;
			private String recordReceiveTime;
			private String recordKindNo;
			
			
			private String recordType;
			/**
			 * A string rather than a boolean, so any text is accepted and callers must agree on
			 * which values count as set.
			 */
			private String recordPublishFlag;
			
			
			public String getRecordPublishFlag() {
				return recordPublishFlag;
			}
			public void setRecordPublishFlag(String recordPublishFlag) {
				this.recordPublishFlag = recordPublishFlag;
			}
			public void setRecordType(String recordType)
			{
				this.recordType = recordType;
			}
			public String getRecordType()
			{
				return this.recordType;
			}
			
			public void setRecordReceiveType(String recordReceiveType)
			{
				this.recordReceiveType = recordReceiveType;
			}
			public String getRecordReceiveType()
			{
				return this.recordReceiveType;
			}
			
			public void setRecordKindNo(String recordKindNo)
			{
				this.recordKindNo = recordKindNo;
			}
			public String getRecordKindNo()
			{
				return this.recordKindNo;
			}
			
			
			public void setRecordChannel(String recordChannel)
			{
				this.recordChannel = recordChannel;
			}
			public String getRecordChannel()
			{
				return this.recordChannel;
			}
			
			
			public void setRecordReceiveTime(String recordReceiveTime)
			{
				this.recordReceiveTime = recordReceiveTime;
			}
			public String getRecordBelongtoAreaName()
			{
				return this.recordBelongtoAreaName;
			}
			
			public void setRecordBelongtoAreaName(String recordBelongtoAreaName)
			{
				this.recordBelongtoAreaName = recordBelongtoAreaName;
			}
			public String getRecordReceiveTime()
			{
				return this.recordReceiveTime;
			}
			
			public void setHandleUserName(String handleUserName)
			{
				this.handleUserName = handleUserName;
			}
			public String getHandleUserName()
			{
				return this.handleUserName;
			}
			
			public void setRecordCurrentHandleDept(String recordCurrentHandleDept)
			{
				this.recordCurrentHandleDept = recordCurrentHandleDept;
			}
			public String getRecordCurrentHandleDept()
			{
				return this.recordCurrentHandleDept;
			}
			
			
			
			public void setRecordBelongtoAreaCode(String recordBelongtoAreaCode)
			{
				this.recordBelongtoAreaCode = recordBelongtoAreaCode;
			}
			public String getRecordBelongtoAreaCode()
			{
				return this.recordBelongtoAreaCode;
			}
			
			
			public void setRecordDocNo(String recordDocNo)
			{
				this.recordDocNo = recordDocNo;
			}
			public String getRecordDocNo()
			{
				return this.recordDocNo;
			}
			
			public void setRecordViewNo(String recordViewNo)
			{
				this.recordViewNo = recordViewNo;
			}
			public String getRecordViewNo()
			{
				return this.recordViewNo;
			}
			public void setRecordComments(String recordComments)
			{
				this.recordComments = recordComments;
			}
			public String getRecordComments()
			{
				return this.recordComments;
			}
			
			
			
		}
		
		/**
		 * Details of the reporting person, all strings. Phone, mobile, postcode and mail are
		 * stored exactly as given, with no format check, so a mobile value with spaces or a
		 * leading plus sign is kept unchanged.
		 */
		public static class reportPerson
		{
			private String reportPersonName;
			private String reportPersonSex;
			private String reportPersonTel;
			private String reportPersonMobile;
			private String reportPersonPostcode;
			private String reportPersonType;
			private String reportPersonAddress;
			private String reportPersonMail;
			public void setReportPersonName(String reportPersonName)
			{
				this.reportPersonName = reportPersonName;
			}
			public String getReportPersonName()
			{
				return this.reportPersonName;
			}

			
			public void setReportPersonSex(String reportPersonSex)
			{
				this.reportPersonSex = reportPersonSex;
			}
			public String getReportPersonSex()
			{
				return this.reportPersonSex;
			}
			
			
			public void setReportPersonTel(String reportPersonTel)
			{
				this.reportPersonTel = reportPersonTel;
			}
			public String getReportPersonTel()
			{
				return this.reportPersonTel;
			}
			
			
			public void setReportPersonMobile(String reportPersonMobile)
			{
				this.reportPersonMobile = reportPersonMobile;
			}
			public String getReportPersonMobile()
			{
				return this.reportPersonMobile;
			}
			
			
			
			public void setReportPersonPostcode(String reportPersonPostcode)
			{
				this.reportPersonPostcode = reportPersonPostcode;
			}
			public String getReportPersonPostcode()
			{
				return this.reportPersonPostcode;
			}
			
			public void setReportPersonType(String reportPersonType)
			{
				this.reportPersonType = reportPersonType;
			}
			public String getReportPersonType()
			{
				return this.reportPersonType;
			}
			
			
			public void setReportPersonAddress(String reportPersonAddress)
			{
				this.reportPersonAddress = reportPersonAddress;
			}
			public String getReportPersonAddress()
			{
				return this.reportPersonAddress;
			}
			public void setReportPersonMail(String reportPersonMail)
			{
				this.reportPersonMail = reportPersonMail;
			}
			public String getReportPersonMail()
			{
				return this.reportPersonMail;
			}
			
		}
		
		
		/**
		 * The byReportPerson part. It has its own recordContents field, separate from the one on
		 * Case, and no code here copies values between the two.
		 */
		public static class byReportPerson
		{
			private String byreportPersonName;
			private String byreportPersonCorpLegalname;
			private String byreportPersonAreaCode;
			private String byreportPersonTel;
			/**
			 * The two address fields are independent; neither falls back to the other when empty
			 * or null.
			 */
			private String byreportPersonAddress1;
			private String byreportPersonAddress2;
			private String recordContents;
			
			
			public void setByreportPersonName(String byreportPersonName)
			{
				this.byreportPersonName = byreportPersonName;
			}
			public String getByreportPersonName()
			{
				return this.byreportPersonName;
			}
			public void setByreportPersonCorpLegalname(String byreportPersonCorpLegalname)
			{
				this.byreportPersonCorpLegalname = byreportPersonCorpLegalname;
			}
			public String getByreportPersonCorpLegalname()
			{
				return this.byreportPersonCorpLegalname;
			}
			
			public void setByreportPersonAreaCode(String byreportPersonAreaCode)
			{
				this.byreportPersonAreaCode = byreportPersonAreaCode;
			}
			public String getByreportPersonAreaCode()
			{
				return this.byreportPersonAreaCode;
			}
			
			
			
			public void setByreportPersonTel(String byreportPersonTel)
			{
				this.byreportPersonTel = byreportPersonTel;
			}
			public String getByreportPersonTel()
			{
				return this.byreportPersonTel;
			}
			
			public void setByreportPersonAddress1(String byreportPersonAddress1)
			{
				this.byreportPersonAddress1 = byreportPersonAddress1;
			}
			public String getByreportPersonAddress1()
			{
				return this.byreportPersonAddress1;
			}
			
			public void setByreportPersonAddress2(String byreportPersonAddress2)
			{
				this.byreportPersonAddress2 = byreportPersonAddress2;
			}
			public String getByreportPersonAddress2()
			{
				return this.byreportPersonAddress2;
			}
			
			public void setRecordContents(String recordContents)
			{
				this.recordContents = recordContents;
			}
			public String getRecordContents()
			{
				return this.recordContents;
			}
			
			
		}
		
		/**
		 * Handling outcome: state, result and reply text, plus extended amounts, a person count
		 * and two type codes, all held as strings.
		 */
		public static class handleResult
		{
			private String handleState;
			/**
			 * Shares its name with the enclosing class. In an expression inside this class the
			 * simple name means this String field, while in a type position it means the class.
			 */
			private String handleResult;
			private String replyContents;
			
			/**
			 * Amounts and the person count are strings, so arithmetic needs a numeric parse first,
			 * for example turning 12.50 into a number. An empty or null value fails that parse
			 * rather than reading as zero.
			 */
			private String extendDrawbackAmount;
			private String extendConfiscateAmount;
			private String extendTransferAmount;
			private String extendBackPersonNum;
			
			private String extendInvestigateType;
			private String extendViolationType;
		
			

			
			
			public String getHandleState() {
				return handleState;
			}
			public void setHandleState(String handleState) {
				this.handleState = handleState;
			}
			public String getExtendDrawbackAmount() {
				return extendDrawbackAmount;
			}
			public void setExtendDrawbackAmount(String extendDrawbackAmount) {
				this.extendDrawbackAmount = extendDrawbackAmount;
			}
			public String getExtendConfiscateAmount() {
				return extendConfiscateAmount;
			}
			public void setExtendConfiscateAmount(String extendConfiscateAmount) {
				this.extendConfiscateAmount = extendConfiscateAmount;
			}
			public String getExtendTransferAmount() {
				return extendTransferAmount;
			}
			public void setExtendTransferAmount(String extendTransferAmount) {
				this.extendTransferAmount = extendTransferAmount;
			}
			public String getExtendBackPersonNum() {
				return extendBackPersonNum;
			}
			public void setExtendBackPersonNum(String extendBackPersonNum) {
				this.extendBackPersonNum = extendBackPersonNum;
			}
			public String getExtendInvestigateType() {
				return extendInvestigateType;
			}
			public void setExtendInvestigateType(String extendInvestigateType) {
				this.extendInvestigateType = extendInvestigateType;
			}
			public String getExtendViolationType() {
				return extendViolationType;
			}
			public void setExtendViolationType(String extendViolationType) {
				this.extendViolationType = extendViolationType;
			}
			
			
			
			public void setReplyContents(String replyContents)
			{
				this.replyContents = replyContents;
			}
			public String getReplyContents()
			{
				return this.replyContents;
			}
			
			
			
			public void setHandleResult(String val)
			{
				this.handleResult = val;
			}
			public String getHandleResult()
			{
				return this.handleResult;
			}
			
			
			
			
			/**
			 * Delegates to Object's toString, so the text is the class name, an at sign and the
			 * hex hash code, not the field values; printing a result will not show its contents.
			 */
			@Override
			public String toString() {
				return super.toString();
			}
		}
		
		
	}
}
