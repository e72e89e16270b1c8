/* placeholder highlight helper: wraps matches of a word in <span class="highlight"> */
(function ($) {
	function mark(node, word) {
		if (node.nodeType === 3) {
			var i = node.data.toUpperCase().indexOf(word);
			if (i < 0) return 0;
			var hit = node.splitText(i); hit.splitText(word.length);
			var span = document.createElement("span"); span.className = "highlight";
			span.appendChild(hit.cloneNode(true)); hit.parentNode.replaceChild(span, hit);
			return 1;
		}
		if (node.nodeType === 1 && !/(script|style)/i.test(node.tagName)) {
			for (var c = 0; c < node.childNodes.length; c++) c += mark(node.childNodes[c], word);
		}
		return 0;
	}
	$.fn.highlight = function (word) {
		if (!word) return this;
		word = String(word).toUpperCase();
		return this.each(function () { mark(this, word); });
	};
	$.fn.removeHighlight = function () {
		return this.each(function () {
			var spans = this.querySelectorAll("span.highlight");
			for (var i = 0; i < spans.length; i++) {
				var p = spans[i].parentNode;
				p.replaceChild(document.createTextNode(spans[i].textContent), spans[i]);
				p.normalize();
			}
		});
	};
})(window.jQuery);
