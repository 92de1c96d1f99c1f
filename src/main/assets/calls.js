// The list of calls shared by calls.html and custom_radevou.html: Java calls fillFilters, getCalls,
// getCallsRefresh, getSound and showAnalisiData; the page calls MyJSClient back.
var page = { index1: 0, index2: 0, total: 0 };

function byId(id) { return document.getElementById(id); }
function toServer(date) { return date.split("/").join("-"); }

function fillFilters(from, to, car) {
  byId("from").value = from;
  byId("to").value = to;
  if (byId("car")) byId("car").value = car || "";
}

function search() {
  var from = toServer(byId("from").value), to = toServer(byId("to").value);
  if (byId("car")) MyJSClient.searchCalls(from, to, byId("car").value, byId("mode").value);
  else MyJSClient.searchCalls(from, to);
}

function row(call) {
  var li = document.createElement("li");
  li.textContent = call.date + " · " + call.taxi + " · " + call.kind + " · " + call.address + " · " + call.phone + " ";
  var sound = document.createElement("button");
  sound.textContent = "Ηχογραφήσεις (" + call.sounds + ")";
  sound.onclick = function () { MyJSClient.callItemClicked(call.id); };
  li.appendChild(sound);
  if (byId("analysis")) {
    var analysis = document.createElement("button");
    analysis.textContent = "Ανάλυση";
    analysis.onclick = function () { MyJSClient.analysi(call.id); };
    li.appendChild(analysis);
  }
  return li;
}

function show(json, replace) {
  var data = JSON.parse(json), list = byId("calls");
  if (replace || !data.index1) list.innerHTML = "";
  (data.calls || []).forEach(function (call) { list.appendChild(row(call)); });
  page = { index1: data.index1 || 0, index2: data.index2 || 0, total: data.total || 0 };
  byId("empty").style.display = list.children.length ? "none" : "block";
  byId("more").style.display = list.children.length < page.total ? "block" : "none";
}

function getCalls(json) { show(json, false); }
function getCallsRefresh(json) { show(json, true); }

function more() { MyJSClient.nextCalls(String(page.index1 + page.index2), String(page.index2)); }

function getSound(json, allowDownload) {
  var sounds = JSON.parse(json), box = byId("sounds");
  box.innerHTML = sounds.length ? "" : "Δεν υπάρχουν ηχογραφήσεις";
  sounds.forEach(function (url) {
    var audio = document.createElement("audio");
    audio.controls = true;
    audio.src = url;
    box.appendChild(audio);
    if (allowDownload) {
      var link = document.createElement("a");
      link.href = url;
      link.download = "";
      link.textContent = "Λήψη";
      box.appendChild(link);
    }
  });
}

function showAnalisiData(json) {
  var data = JSON.parse(json), box = byId("analysis");
  box.textContent = data.status === "1" ? JSON.stringify(data.analysis) : "Δεν υπάρχει ανάλυση";
}
