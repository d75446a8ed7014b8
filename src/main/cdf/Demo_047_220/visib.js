var custom_vr = { "CheckVisibilityRules" : function(RuleId) {
var GetVar = function(x){ return this.p(x); }.bind(this);
	if (RuleId == 0) return 1;
	if (RuleId == 1) return GetVar(21) == -1;
	return 1;
}};
