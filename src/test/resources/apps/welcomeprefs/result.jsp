<p>result</p>
