/* Shared by the discover pages: query parameters, and the form that opens the report page. */
function param(name) {
	var m = new RegExp("[?&]" + name + "=([^&]*)").exec(location.search);
	return m ? decodeURIComponent(m[1]) : "";
}
function el(id) { return document.getElementById(id); }
function esc(s) {
	return String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
}
/* Query string of the page's own ip and sip plus the filled-in fields named in keys. */
function query(keys) {
	var q = "?ip=" + param("ip") + "&sip=" + param("sip");
	for (var i = 0; i < keys.length; i++) {
		q += "&" + keys[i] + "=" + encodeURIComponent(el(keys[i]) ? el(keys[i]).value : param(keys[i]));
	}
	return q;
}
/* Writes one text field per key not yet on the page (prefilled from the query) and a link that opens page with them. */
var forms = [];
function form(keys, page, label) {
	var html = "";
	for (var i = 0; i < keys.length; i++) {
		if (el(keys[i])) {
			continue;
		}
		html += '<div>' + esc(keys[i]) + ' <input id="' + esc(keys[i]) + '" value="' + esc(param(keys[i])) + '"></div>';
	}
	forms.push({ keys: keys, page: page });
	document.write(html + '<a href="#" onclick="openForm(' + (forms.length - 1) + '); return false;">' + esc(label) + '</a>');
}
function openForm(i) { location.href = forms[i].page + query(forms[i].keys); }
