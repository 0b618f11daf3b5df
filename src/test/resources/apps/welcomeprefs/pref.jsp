<p>pref</p>
