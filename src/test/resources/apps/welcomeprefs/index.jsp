<p>index</p>
